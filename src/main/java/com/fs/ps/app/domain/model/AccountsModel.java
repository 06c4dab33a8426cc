/*
 * A customer account taken from Salesforce, kept under its Salesforce id.
 */
package com.fs.ps.app.domain.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Table;

/**
 * Because callSuper is set, equality also compares the id, audit and deleted fields from
 * BaseRepositoryModel.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
@Table("accounts")
public class AccountsModel extends BaseRepositoryModel {

    private String extId;
    private String name;
    private String description;
    private String industry;
    /**
     * Held as an external id string like extId, not as a local account id.
     */
    private String parentExtId;
    private String ownerName;
}
