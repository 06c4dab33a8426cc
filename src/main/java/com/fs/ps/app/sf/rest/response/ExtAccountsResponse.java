/*
 * Salesforce answer to the accounts query.
 */
package com.fs.ps.app.sf.rest.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class ExtAccountsResponse {

    /**
     * Null when the answer carries no records field.
     */
    private List<Account> records;

    @Data
    public static class Account {
        /**
         * Salesforce field names are capitalized, so each one is mapped by name. Owner reuses the
         * owner type of the opportunity response.
         */
        @JsonProperty("Id")
        private String id;
        @JsonProperty("Name")
        private String name;
        @JsonProperty("ParentId")
        private String parentId;
        @JsonProperty("Description")
        private String description;
        @JsonProperty("Industry")
        private String industry;
        @JsonProperty("Owner")
        private OpportunityResponse.Owner owner;
    }
}
