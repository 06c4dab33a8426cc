/*
 * The key and identifier an account activation or password change mail carries.
 */
package com.fs.ps.app.domain.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class AccountsActivationModel {

    private String key;
    private String identifier;
}
