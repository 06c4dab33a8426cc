/*
 * Salesforce settings (salesforce.* in application.yml): host, token and query paths and the
 * password-grant credentials.
 */
package com.fs.ps.app.sf.config.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "salesforce")
public class Configuration {

    private String host;
    private String authPath;
    private String queryPath;
    private String clientId;
    private String clientSecret;
    private String userName;
    private String password;
}
