/*
 * Builds URL-encoded query strings for account and opportunity records, where '+' stands for a
 * space and %3E, %2B and %3D encode '>', '+' and '='. The strings are sent without further
 * encoding, so they must stay encoded by hand.
 */
package com.fs.ps.app.sf;

import io.micrometer.common.util.StringUtils;

public class Queries {

    public static String getAccountsSelect(String dateString) {
        String query = "SELECT+Id,Name,ParentId,Description,Industry,LastModifiedDate,isDeleted,Owner.name,Owner.id,Parent.name,Parent.id,Parent.isDeleted+FROM+Account+";
        // A null or empty dateString leaves off the WHERE clause, so the query returns every
        // account.
        if (StringUtils.isNotEmpty(dateString)) {
            // dateString is expected as yyyy-MM-dd'T'HH:mm:ss; the suffix adds zero milliseconds
            // and a +0000 offset, giving lastmodifiedDate greater than that instant in UTC.
            String whereCondition = "where+lastmodifiedDate%3E" + dateString + ".000%2B0000";
            query += whereCondition;
        }
        return query;
    }

    /**
     * Unlike the accounts query, the date filter here is never dropped, and only closed, won,
     * not-deleted opportunities match, with two nested sub-selects for related child records.
     */
    public static String getOpportunitySelect(String dateString) {
        return "SELECT+Id,Name,Description,Proposal_Number__c,Bid_Number__c,Survey_Type__c,Project_Type__c," +
                "CurrencyIsoCode,Sample__c,Project_End_Date__c,Project_Start_Date__c,Solutions_Services__c," +
                "Account.name,Owner.name,Owner.id,Owner.Email,Contact_Role__c,Contact_Role__r.Name,Contact_Role__r.Email," +
                "(SELECT+Type_of_Contracts__c+" +
                "from+Opportunity_CLosed__r)," +
                "(SELECT+Id,Name,CurrencyIsoCode,Service_Line__c,Estimated_Hours__c," +
                "Hourly_FTE_Per_month_Rate__c,Linked_Opportunity__c+" +
                "from+Project_Skills_Details__r)+" +
                "from+Opportunity+where+lastmodifiedDate%3E" + dateString + ".000%2B0000+and+IsClosed%3Dtrue+and+" +
                "IsDeleted%3Dfalse+and+IsWon%3Dtrue";
    }

}
