/*
 * A mail to render from a template: recipients, sender name, subject, template name and model.
 */
package com.fs.ps.app.notification.email.info;

import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class EmailTemplateInfo {

    private Set<String> toList;
    private Set<String> ccList;
    private String senderName;
    private String subject;
    private String templateName;
    private Map<String, Object> model;
}
