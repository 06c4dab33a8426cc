/*
 * Mutable holder for a list of account records, filled by the service once an accounts query
 * returns.
 */
package com.fs.ps.app.sf.dto;

import com.fs.ps.app.sf.rest.response.ExtAccountsResponse;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class AccountsDetails {

    private List<ExtAccountsResponse.Account> accountsList;

}
