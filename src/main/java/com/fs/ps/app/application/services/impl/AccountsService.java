/*
 * Stores the Salesforce accounts modified since a time, updating one already stored under its
 * Salesforce id.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.port.IAccountsService;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.AccountsModel;
import com.fs.ps.app.domain.repository.AccountsRepository;
import com.fs.ps.app.sf.service.SFServiceImpl;

import java.time.LocalDateTime;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Service
@Slf4j
public class AccountsService implements IAccountsService {

    @Autowired
    private SFServiceImpl sfService;
    @Autowired
    private AccountsRepository accountsRepository;

    /**
     * Returns at once, because the work starts only at the subscribe call below. The caller gets
     * no completion or error signal; errors are only logged.
     */
    @Override
    public void createSalesForceAccounts(LocalDateTime since) {
        // concatMap handles accounts one at a time, in order. A later entry with the same
        // Salesforce id therefore finds the row saved by the earlier one instead of inserting a
        // second. fromSupplier builds a new model, with its creation time, only when the lookup
        // comes back empty.
        sfService.getAccounts(since)
                .flatMapMany(Flux::fromIterable)
                .concatMap(account -> accountsRepository.findByExtId(account.getId())
                        .switchIfEmpty(Mono.fromSupplier(() -> AccountsModel.builder().extId(account.getId())
                                .createdDate(DateUtils.getCurrentTimeStamp()).build()))
                        .flatMap(accountsModel -> {
                            // The fields are copied on insert and update alike, so Salesforce
                            // values, including nulls, overwrite the stored ones.
                            accountsModel.setName(account.getName());
                            accountsModel.setDescription(account.getDescription());
                            accountsModel.setIndustry(account.getIndustry());
                            accountsModel.setParentExtId(account.getParentId());
                            // An account without an owner stores a null owner name.
                            accountsModel.setOwnerName(Objects.nonNull(account.getOwner()) ? account.getOwner().getName() : null);
                            accountsModel.setLastModifiedDate(DateUtils.getCurrentTimeStamp());
                            return accountsRepository.save(accountsModel);
                        }))
                .subscribe(null, error -> log.error("Unable to store Salesforce accounts", error));
    }
}
