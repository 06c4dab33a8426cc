/*
 * Turns won, closed Salesforce opportunities into purchase orders of a team; one already stored
 * under its Salesforce id is updated.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.port.IPurchaseOrderService;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.PurchaseOrderModel;
import com.fs.ps.app.domain.repository.PurchaseOrderRepository;
import com.fs.ps.app.sf.service.SFServiceImpl;

import java.time.LocalDateTime;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Service
public class PurchaseOrderService implements IPurchaseOrderService {

    @Autowired
    private SFServiceImpl sfService;
    @Autowired
    private PurchaseOrderRepository purchaseOrderRepository;

    /**
     * The returned Flux does nothing until the caller subscribes, unlike the account sync. It
     * emits each saved order.
     */
    @Override
    public Flux<PurchaseOrderModel> createSalesForcePurchaseOrders(LocalDateTime since, Long userTeamId) {
        // concatMap handles one opportunity at a time, so a repeated Salesforce id finds the row
        // saved just before instead of inserting again. A new model gets its id and creation time
        // only when the lookup is empty.
        return sfService.getOpportunities(since)
                .flatMapMany(Flux::fromIterable)
                .concatMap(opportunity -> purchaseOrderRepository.findByExtId(opportunity.getId())
                        .switchIfEmpty(Mono.fromSupplier(() -> PurchaseOrderModel.builder().extId(opportunity.getId())
                                .createdDate(DateUtils.getCurrentTimeStamp()).build()))
                        .flatMap(purchaseOrderModel -> {
                            purchaseOrderModel.setName(opportunity.getName());
                            purchaseOrderModel.setDescription(opportunity.getDescription());
                            purchaseOrderModel.setProposalNumber(opportunity.getProposalNumber());
                            // A missing account or owner stores a null name.
                            purchaseOrderModel.setAccountName(Objects.nonNull(opportunity.getAccount()) ? opportunity.getAccount().getName() : null);
                            purchaseOrderModel.setOwnerName(Objects.nonNull(opportunity.getOwner()) ? opportunity.getOwner().getName() : null);
                            purchaseOrderModel.setCurrencyCode(opportunity.getCurrencyCode());
                            // Every order in this run is assigned to the given team, and a stored
                            // order is moved to it as well.
                            purchaseOrderModel.setUserTeamId(userTeamId);
                            // Only the modified time changes on an update, and createdDate keeps
                            // its first value.
                            purchaseOrderModel.setLastModifiedDate(DateUtils.getCurrentTimeStamp());
                            return purchaseOrderRepository.save(purchaseOrderModel);
                        }));
    }
}
