/*
 * Mutable holder for a list of opportunity records, filled by the service once an opportunity
 * query returns.
 */
package com.fs.ps.app.sf.dto;

import com.fs.ps.app.sf.rest.response.OpportunityResponse;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class OpportunityDetails {
    private List<OpportunityResponse.Opportunity> opportunityList;
}
