/*
 * Accounts taken from Salesforce.
 */
package com.fs.ps.app.application.services.port;

import java.time.LocalDateTime;

public interface IAccountsService {

    /**
     * Starts storing the accounts modified since the time; the caller does not wait for it.
     */
    void createSalesForceAccounts(LocalDateTime since);
}
