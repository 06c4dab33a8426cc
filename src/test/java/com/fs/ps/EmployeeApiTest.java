/*
 * Drives the employee REST endpoints end to end through WebTestClient against the full application
 * from IntegrationTestBase, which empties the tables before each test so ids and counts start
 * fresh. A helper posts an employee and reads its id from the "payload" envelope that every reply
 * here uses. The tests then check listing by team, update, the activation flag, attendance marking
 * and deletion within a date range, error replies with messages, deleted, locked and exit-date
 * changes, role assignment, and that a refreshed token carries the employee's email.
 */
package com.fs.ps;

import static org.assertj.core.api.Assertions.assertThat;

import com.fs.ps.app.common.security.JwtTokenUtils;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.test.web.reactive.server.WebTestClient;

class EmployeeApiTest extends IntegrationTestBase {

    private static final String EMPLOYEES = "/api/v1/employees";

    @Autowired
    private WebTestClient client;
    @Autowired
    private JwtTokenUtils jwtTokenUtils;

    /**
     * Posts an employee whose email is the lowercased name at example.com and whose empCode is the
     * name, then takes the generated id from payload.id. Jackson may decode that JSON number as
     * Integer or Long, so the code reads it through Number.
     */
    private long create(String name, long teamId) {
        Map<String, Object> body = client.post().uri(EMPLOYEES)
                .bodyValue(Map.of("name", name, "email", name.toLowerCase() + "@example.com", "empCode", name, "userTeamId", teamId))
                .exchange().expectStatus().isOk()
                .expectBody(new ParameterizedTypeReference<Map<String, Map<String, Object>>>() {
                }).returnResult().getResponseBody().get("payload");
        return ((Number) body.get("id")).longValue();
    }

    @Test
    void createsListsUpdatesAndDeactivatesEmployees() {
        // Ann and Bob share team 1 and Cid is in team 2, so the userTeamIds=1 filter below returns
        // two.
        long ann = create("Ann", 1);
        create("Bob", 1);
        create("Cid", 2);

        client.get().uri(EMPLOYEES + "?userTeamIds=1").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.payload.length()").isEqualTo(2);
        client.put().uri(EMPLOYEES).bodyValue(Map.of("id", ann, "name", "Anna", "email", "anna@example.com", "userTeamId", 2))
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.payload.name").isEqualTo("Anna");
        // After this call, /all/false lists only Ann with her updated email and /all/true lists
        // the other two. The trailing segment therefore sets the flag that /all/{flag} filters on.
        client.put().uri(EMPLOYEES + "/{id}/false", ann).exchange().expectStatus().isOk();

        client.get().uri(EMPLOYEES + "/all/false").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.payload.length()").isEqualTo(1)
                .jsonPath("$.payload[0].email").isEqualTo("anna@example.com");
        client.get().uri(EMPLOYEES + "/all/true").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.payload.length()").isEqualTo(2);
    }

    @Test
    void answersNotFoundAndBadRequestWithMessages() {
        // The not-found reply carries a message that ends with the missing id. No test creates id
        // 999, so the message must be exactly this text.
        client.get().uri(EMPLOYEES + "/{id}", 999).exchange().expectStatus().isNotFound()
                .expectBody().jsonPath("$.message").isEqualTo("Employee not found : 999");
        client.put().uri(EMPLOYEES + "/{id}/true", 999).exchange().expectStatus().isNotFound();
        // A blank name fails validation with 400 and a message that names the field. The next call
        // sends "yesterday", which is not an ISO date-time, and also gets 400.
        client.post().uri(EMPLOYEES).bodyValue(Map.of("name", "", "email", "x@example.com", "userTeamId", 1))
                .exchange().expectStatus().isBadRequest()
                .expectBody().jsonPath("$.message").value(message -> assertThat((String) message).contains("name"));
        client.put().uri(EMPLOYEES + "/attendance/{id}?date=yesterday", 1).exchange().expectStatus().isBadRequest();
    }

    @Test
    void marksListsAndDeletesAttendanceInRange() {
        long ann = create("Ann", 1);
        long cid = create("Cid", 2);
        // Ann gets marks on 1 and 20 December and Cid on 2 December. The window from 30 November
        // to 10 December holds only Ann's first mark, so payload[0] is that one. For teams 1 and 2
        // together, the same window holds Ann's and Cid's marks, which gives two.
        client.put().uri(EMPLOYEES + "/attendance/{id}?date=2026-12-01T09:00:00", ann).exchange().expectStatus().isOk();
        client.put().uri(EMPLOYEES + "/attendance/{id}?date=2026-12-20T09:00:00", ann).exchange().expectStatus().isOk();
        client.put().uri(EMPLOYEES + "/attendance/{id}?date=2026-12-02T09:00:00", cid).exchange().expectStatus().isOk();

        Map<String, Object> first = client.get()
                .uri(EMPLOYEES + "/attendance/{id}?startDate=2026-11-30T00:00:00&endDate=2026-12-10T00:00:00", ann)
                .exchange().expectStatus().isOk()
                .expectBody(new ParameterizedTypeReference<Map<String, List<Map<String, Object>>>>() {
                }).returnResult().getResponseBody().get("payload").get(0);
        client.get().uri(EMPLOYEES + "/attendance?userTeamIds=1,2&startDate=2026-11-30T00:00:00&endDate=2026-12-10T00:00:00")
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.payload.length()").isEqualTo(2);

        // Deleting the same attendance id again gives 404, and the table then holds two of the
        // three rows. So this delete removes the row rather than flagging it.
        client.delete().uri(EMPLOYEES + "/attendance/{id}", first.get("id")).exchange().expectStatus().isOk();
        client.delete().uri(EMPLOYEES + "/attendance/{id}", first.get("id")).exchange().expectStatus().isNotFound();
        assertThat(count("attendance")).isEqualTo(2);
    }

    @Test
    void changesFlagsExitDateRolesAndRemoves() {
        long ann = create("Ann", 1);
        long bob = create("Bob", 1);

        // A DELETE with true in the path returns the employee with deleted set, not a removal. The
        // unlock call with false returns the employee still locked.
        client.delete().uri(EMPLOYEES + "/{id}/true", ann).exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.payload.deleted").isEqualTo(true);
        client.put().uri(EMPLOYEES + "/unlock/{id}/false", ann).exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.payload.locked").isEqualTo(true);
        client.put().uri(EMPLOYEES + "/{id}/exit?exitDate=2026-12-31T18:00:00.000", ann).exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.payload.exitDate").isNotEmpty();
        // Calling exit with no exitDate clears the date set just before, so the field is absent
        // from the reply.
        client.put().uri(EMPLOYEES + "/{id}/exit", ann).exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.payload.exitDate").doesNotExist();
        client.put().uri(EMPLOYEES + "/roles").bodyValue(Map.of("role", "MANAGER", "employeeIds", List.of(ann, bob)))
                .exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.payload[*].role").value(roles -> assertThat(roles).asList().containsExactly("MANAGER", "MANAGER"));

        // A DELETE with no flag removes Bob, so the later GET gives 404. The image endpoint echoes
        // the file name back as the payload.
        client.delete().uri(EMPLOYEES + "/{id}", bob).exchange().expectStatus().isOk();
        client.get().uri(EMPLOYEES + "/{id}", bob).exchange().expectStatus().isNotFound();
        client.get().uri(EMPLOYEES + "/image/{name}", "ann.png").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$.payload").isEqualTo("ann.png");
    }

    @Test
    void authRefreshGivesTokenBoundToTheEmail() {
        long ann = create("Ann", 1);
        // The token is read from payload.token. The checks decode the email from it and require it
        // to be unexpired right after issue.
        String token = client.get().uri(EMPLOYEES + "/authrefresh/{id}", ann).exchange().expectStatus().isOk()
                .expectBody(new ParameterizedTypeReference<Map<String, Map<String, Object>>>() {
                }).returnResult().getResponseBody().get("payload").get("token").toString();

        assertThat(jwtTokenUtils.getEmailFromToken(token)).isEqualTo("ann@example.com");
        assertThat(jwtTokenUtils.isTokenExpired(token)).isFalse();
    }
}
