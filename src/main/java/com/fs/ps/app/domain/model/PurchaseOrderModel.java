/*
 * A purchase order of a team, made from a won Salesforce opportunity and kept under its id.
 */
package com.fs.ps.app.domain.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Table;

@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
@Table("purchase_order")
public class PurchaseOrderModel extends BaseRepositoryModel {

    private String extId;
    private String name;
    private String description;
    private String proposalNumber;
    private String accountName;
    private String ownerName;
    private String currencyCode;
    private Long userTeamId;
}
