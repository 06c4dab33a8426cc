/*
 * Checklist question data: a question and the answer given to it.
 */
package com.fs.ps.app.domain.model.project;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

public class ChecklistModel {

    public static class ChecklistInfo {

        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        public static class QuestionData {
            private String question;
            private String answer;
        }
    }
}
