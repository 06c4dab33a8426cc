/*
 * Starts the program: the components under com.fs.ps, with scheduling enabled for the schedule
 * poller. The models keep java.sql.Timestamp fields, which the R2DBC driver takes as
 * LocalDateTime.
 */
package com.fs.ps;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;
import org.springframework.data.convert.WritingConverter;
import org.springframework.data.r2dbc.convert.R2dbcCustomConversions;
import org.springframework.data.r2dbc.dialect.H2Dialect;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class Application {

    /**
     * Starts Spring Boot with this class as the primary source, so its annotations turn on
     * auto-configuration, component scanning and scheduling.
     */
    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * Registers both converters under the H2 dialect, so Timestamp entity properties are written
     * as LocalDateTime and LocalDateTime column values are read back into Timestamp fields.
     */
    @Bean
    public R2dbcCustomConversions r2dbcCustomConversions() {
        return R2dbcCustomConversions.of(H2Dialect.INSTANCE, List.of(new TimestampWriter(), new TimestampReader()));
    }

    @WritingConverter
    static class TimestampWriter implements Converter<Timestamp, LocalDateTime> {
        @Override
        public LocalDateTime convert(Timestamp source) {
            // Both converters read the wall-clock fields in the JVM's default time zone, so the
            // pair stays consistent only while that zone stays the same.
            return source.toLocalDateTime();
        }
    }

    @ReadingConverter
    static class TimestampReader implements Converter<LocalDateTime, Timestamp> {
        @Override
        public Timestamp convert(LocalDateTime source) {
            // Timestamp.valueOf keeps the nanoseconds of the LocalDateTime.
            return Timestamp.valueOf(source);
        }
    }
}
