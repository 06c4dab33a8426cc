/*
 * Models a paged query result for opportunity records as Jackson-annotated Lombok classes. The
 * top-level envelope holds a count, a done flag and a list of Opportunity objects. Each
 * Opportunity maps external field names onto Java fields through @JsonProperty and nests an
 * Account, an Owner, a ContactRole and two related-record collections. Those two collections
 * repeat the same totalSize/done/records envelope shape. Every class uses NON_NULL inclusion, so
 * fields left null are dropped when serializing.
 */
package com.fs.ps.app.sf.rest.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * NON_NULL only affects records here; totalSize and done are primitives and are always written, as
 * 0 and false when unset.
 */
@Data
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OpportunityResponse {

    private int totalSize;
    private boolean done;
    private List<Opportunity> records;

    /**
     * The builder is generated from this package-private constructor, so code outside the package
     * has to create instances through OpportunityResponse.builder().
     */
    @Builder
    OpportunityResponse(int totalSize, boolean done, List<Opportunity> records){
        this.totalSize = totalSize;
        this.done = done;
        this.records = records;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Opportunity {

        @JsonProperty("Proposal_Number__c")
        public String proposalNumber;

        @JsonProperty("Bid_Number__c")
        public String bidNumber;

        @JsonProperty("Survey_Type__c")
        public String surveyType;

        @JsonProperty("Sample__c")
        public String sample;

        @JsonProperty("Project_End_Date__c")
        public String projectEndDate;

        @JsonProperty("Project_Start_Date__c")
        public String projectStartDate;

        @JsonProperty("Solutions_Services__c")
        public String solutionsServices;

        @JsonProperty("CurrencyIsoCode")
        public String currencyCode;

        @JsonProperty("Project_Type__c")
        public String type;

        @JsonProperty("Account")
        public Account account;

        @JsonProperty("Owner")
        public Owner owner;

        @JsonProperty("Contact_Role__r")
        private ContactRole contactRole;

        @JsonProperty("Project_Skills_Details__r")
        public ProjectSkillsDetailsR projectSkillsDetails;

        @JsonProperty("Id")
        public String id;

        @JsonProperty("Opportunity_Closed__r")
        public OpportunityClosedDetailsR opportunityClosedDetails;

        /**
         * As a primitive, this field reads false whenever it was never set, and NON_NULL never
         * omits it.
         */
        @JsonProperty("IsDeleted")
        public boolean isDeleted;

        @JsonProperty("RecordTypeId")
        public String recordTypeId;

        @JsonProperty("Name")
        public String name;


        @JsonProperty("Description")
        public String description;

    }


    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Account {

        @JsonProperty("Name")
        public String name;

        @JsonProperty("Id")
        public String id;

    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Owner {

        @JsonProperty("Name")
        public String name;

        @JsonProperty("Id")
        public String id;

    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ContactRole {

        @JsonProperty("Name")
        private String name;

        @JsonProperty("Email")
        private String email;

        @JsonProperty("Id")
        private String id;

    }


    /**
     * Wraps a nested related-record list in its own envelope; the JSON "records" array is bound to
     * projectSkills, and this envelope's totalSize and done are separate from the top-level ones.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ProjectSkillsDetailsR {

        public int totalSize;

        public boolean done;

        @JsonProperty("records")
        public List<ProjectSkillsRecord> projectSkills;

    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class OpportunityClosedDetailsR {

        public int totalSize;

        public boolean done;

        @JsonProperty("records")
        public List<OpportunityClosedRecord> opportunityClosedRecords;

    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class OpportunityClosedRecord {

        @JsonProperty("Type_of_Contracts__c")
        public String typeOfContract;

    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ProjectSkillsRecord {

        @JsonProperty("Service_Line__c")
        public String serviceLine;

        /**
         * Hours and rate are held as String, so any calculation must parse them first.
         */
        @JsonProperty("Estimated_Hours__c")
        public String estimatedHours;

        @JsonProperty("Hourly_FTE_Per_month_Rate__c")
        public String hourlyFTEPerMonthRate;

        @JsonProperty("Linked_Opportunity__c")
        public String linkedOpportunity;

        @JsonProperty("Id")
        public String id;

        @JsonProperty("OwnerId")
        public String ownerId;

        @JsonProperty("IsDeleted")
        public boolean isDeleted;

        @JsonProperty("Name")
        public String name;

        @JsonProperty("CurrencyIsoCode")
        public String currencyIsoCode;
    }
}
