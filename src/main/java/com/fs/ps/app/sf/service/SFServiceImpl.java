/*
 * Fetches opportunities or accounts changed after a given time. Each call formats the time, builds
 * the matching query, gets a fresh token, runs the query and unwraps the list of records. Nothing
 * runs until the returned Mono is subscribed, and each subscription asks for a new token.
 */
package com.fs.ps.app.sf.service;

import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.sf.Queries;
import com.fs.ps.app.sf.dto.AccountsDetails;
import com.fs.ps.app.sf.dto.OpportunityDetails;
import com.fs.ps.app.sf.rest.SFRestClient;
import com.fs.ps.app.sf.rest.response.AuthResponse;
import com.fs.ps.app.sf.rest.response.ExtAccountsResponse;
import com.fs.ps.app.sf.rest.response.OpportunityResponse;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class SFServiceImpl {

    @Autowired
    private SFRestClient sfRestClient;

    public Mono<List<OpportunityResponse.Opportunity>> getOpportunities(LocalDateTime localDateTime) {
        // The format carries no zone, and Queries appends +0000, so localDateTime is read as UTC.
        String query = Queries.getOpportunitySelect(DateUtils.toString(localDateTime, "yyyy-MM-dd'T'HH:mm:ss"));
        // A single holder per call is set inside map; subscribing twice to the returned Mono
        // overwrites the same object.
        OpportunityDetails opportunityDetails = OpportunityDetails.builder().build();
        // flatMap chains the query after the token, so a token error skips the query and reaches
        // the caller as an error.
        return sfRestClient.getToken().map(AuthResponse::getAccessToken)
                .flatMap(accessToken -> sfRestClient.getOpportunities(query, accessToken))
                .map(opportunityResponse -> {
                    opportunityDetails.setOpportunityList(opportunityResponse.getRecords());
                    return opportunityDetails;
                }).map(OpportunityDetails::getOpportunityList);
    }

    public Mono<List<ExtAccountsResponse.Account>> getAccounts(LocalDateTime localDateTime) {
        // If the formatted string is empty, the accounts query loses its date filter and returns
        // all accounts.
        String query = Queries.getAccountsSelect(DateUtils.toString(localDateTime, "yyyy-MM-dd'T'HH:mm:ss"));
        AccountsDetails accountsDetails = AccountsDetails.builder().build();
        return sfRestClient.getToken().map(AuthResponse::getAccessToken)
                .flatMap(accessToken -> sfRestClient.getAccounts(query, accessToken))
                .map(accountResponse -> {
                    // getRecords is passed through as is, so the list holds whatever the response
                    // decoded, including null.
                    accountsDetails.setAccountsList(accountResponse.getRecords());
                    return accountsDetails;
                }).map(AccountsDetails::getAccountsList);
    }
}
