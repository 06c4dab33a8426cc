/*
 * A bid request as its notifications carry it.
 */
package com.fs.ps.app.domain.model.project;

import com.fs.ps.app.domain.model.BaseRepositoryModel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Has no fields and no table mapping of its own. It only groups the notification info type.
 */
public class BidRequestModel {

    @Data
    @EqualsAndHashCode(callSuper = true)
    @SuperBuilder(toBuilder = true)
    @NoArgsConstructor
    public static class BidRequestInfo extends BaseRepositoryModel.ItemInfo {
        private String studyName;
        private String status;
        /**
         * bidRequestOwner is an id. watchers is a plain list of strings.
         */
        private Long bidRequestOwner;
        private List<String> watchers;
    }
}
