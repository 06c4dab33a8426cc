/*
 * Leave transactions of ZingHR from a time until now.
 */
package com.fs.ps.app.zinghr.service;

import com.fs.ps.app.zinghr.rest.ZingHrRestClient;
import com.fs.ps.app.zinghr.rest.response.EmployeeLeaveTransactionResponse;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class ZingHrServiceImpl {

    @Autowired
    private ZingHrRestClient zingHrRestClient;

    /**
     * The window ends at LocalDateTime.now(), read when this method is called, not when the Mono
     * is subscribed. A missing leaveTransactions list becomes an immutable empty list, so a
     * returned response never gives null. An empty Mono from the client stays empty.
     */
    public Mono<List<EmployeeLeaveTransactionResponse.EmployeeLeaveTransaction>> getEmployeeLeaveTransactions(LocalDateTime since) {
        return zingHrRestClient.getLeaveTransactions(since, LocalDateTime.now())
                .map(response -> Optional.ofNullable(response.getLeaveTransactions())
                        .orElse(List.<EmployeeLeaveTransactionResponse.EmployeeLeaveTransaction>of()));
    }
}
