/*
 * Purchase orders made from Salesforce opportunities.
 */
package com.fs.ps.app.application.services.port;

import com.fs.ps.app.domain.model.PurchaseOrderModel;

import java.time.LocalDateTime;

import reactor.core.publisher.Flux;

public interface IPurchaseOrderService {

    /**
     * The given team id matches the userTeamId each PurchaseOrderModel stores.
     */
    Flux<PurchaseOrderModel> createSalesForcePurchaseOrders(LocalDateTime since, Long userTeamId);
}
