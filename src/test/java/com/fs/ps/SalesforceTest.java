/*
 * Integration tests that drive the Salesforce schedule types through SchedulingService against a
 * mocked Salesforce endpoint, then read back the rows written to the purchase_order and accounts
 * tables. A handler installed by salesforceAccepts issues a token only for one secret and records
 * each query it answers. runDue stores a due schedule and triggers processing. The tests check the
 * query text, the upsert by external id and that a refused token blocks all storage. They also
 * check that reserved characters in the secret survive the token request.
 */
package com.fs.ps;

import static org.assertj.core.api.Assertions.assertThat;

import com.fs.ps.app.application.scheduler.SchedulingService;
import com.fs.ps.app.domain.model.AccountsModel;
import com.fs.ps.app.domain.model.PurchaseOrderModel;
import com.fs.ps.app.domain.model.ScheduleModel;
import com.fs.ps.app.domain.model.ScheduleModel.ScheduleType;
import com.fs.ps.app.domain.repository.AccountsRepository;
import com.fs.ps.app.domain.repository.PurchaseOrderRepository;
import com.fs.ps.app.domain.repository.ScheduleRepository;
import com.fs.ps.app.sf.config.properties.Configuration;
import com.fs.ps.app.sf.rest.SFRestClient;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SalesforceTest extends IntegrationTestBase {

    /**
     * The three placeholders are Id, Name and Description. Every other field is fixed, so each
     * order built from it should carry account Acme and owner Rita, with an empty skills subquery.
     */
    private static final String OPPORTUNITY = "{\"Id\":\"%s\",\"Name\":\"%s\",\"Description\":\"%s\",\"Proposal_Number__c\":\"P-1\","
            + "\"CurrencyIsoCode\":\"USD\",\"Account\":{\"Name\":\"Acme\"},\"Owner\":{\"Name\":\"Rita\"},"
            + "\"Opportunity_CLosed__r\":null,\"Project_Skills_Details__r\":{\"totalSize\":0,\"done\":true,\"records\":[]}}";
    /**
     * The third placeholder is inserted without quotes, so callers pass the literal null or an id
     * already wrapped in quotes.
     */
    private static final String ACCOUNT = "{\"Id\":\"%s\",\"Name\":\"%s\",\"ParentId\":%s,\"Industry\":\"Retail\",\"Owner\":{\"Name\":\"Sam\"}}";

    @Autowired
    private SchedulingService schedulingService;
    @Autowired
    private ScheduleRepository scheduleRepository;
    @Autowired
    private PurchaseOrderRepository purchaseOrderRepository;
    @Autowired
    private AccountsRepository accountsRepository;
    @Autowired
    private SFRestClient sfRestClient;
    @Autowired
    private Configuration configuration;

    /**
     * Filled by the mock server's handler thread while the test thread reads it, hence a
     * copy-on-write list; tests use its size to know a schedule run reached Salesforce.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();

    /**
     * Issues a token only for the secret given, and answers queries carrying it.
     */
    private void salesforceAccepts(String clientSecret) {
        // Refusals use 400 for a bad token request and 401 for a missing or wrong bearer, so the
        // client sees a failure at each step and never gets records.
        answer(SALESFORCE, request -> {
            if (request.getPath().startsWith("/services/oauth2/token")) {
                // queryParameter returns the decoded value, so this comparison only succeeds if
                // the client percent-encoded the secret correctly.
                return request.getRequestUrl().queryParameter("client_secret").equals(clientSecret)
                        && request.getRequestUrl().queryParameter("client_id").equals("ps-client")
                        ? json("{\"access_token\":\"token-1\"}") : new MockResponse().setResponseCode(400);
            }
            if (!"Bearer token-1".equals(request.getHeader("Authorization"))) {
                return new MockResponse().setResponseCode(401);
            }
            // The still-encoded query is kept, which is why later assertions match escapes such as
            // %3E for '>' and %2B for '+'.
            String query = request.getRequestUrl().encodedQuery();
            queries.add(query);
            // Queries naming the Account object get two accounts, Globex pointing to Acme (0011)
            // as parent. Any other query gets the two opportunities 0061 and 0062.
            return json(query.contains("FROM+Account")
                    ? "{\"records\":[" + String.format(ACCOUNT, "0011", "Acme", "null") + "," + String.format(ACCOUNT, "0012", "Globex", "\"0011\"") + "]}"
                    : "{\"totalSize\":2,\"done\":true,\"records\":[" + String.format(OPPORTUNITY, "0061", "Brand tracker", "Quarterly tracking")
                    + "," + String.format(OPPORTUNITY, "0062", "Usage study", "App usage") + "]}");
        });
    }

    private void runDue(ScheduleType type) {
        // nextRun one minute in the past makes the entry due. The fixed lastRun of 10:00 gives a
        // predictable date bound in the query. userTeamId 4 is what stored orders are expected to
        // inherit. block() makes sure the row exists before processing starts.
        scheduleRepository.save(ScheduleModel.builder().scheduleType(type).userTeamId(4L).frequencyInMins(60)
                .lastRun(Timestamp.valueOf(LocalDateTime.of(2026, 12, 8, 10, 0)))
                .nextRun(Timestamp.valueOf(LocalDateTime.now().minusMinutes(1))).build()).block();
        schedulingService.processDueSchedules();
    }

    @BeforeEach
    void clearQueries() {
        queries.clear();
    }

    @Test
    void wonOpportunitiesBecomePurchaseOrdersOnceEach() throws Exception {
        salesforceAccepts("ps-secret");
        // Seeding 0061 under another name shows a run updates an existing order instead of adding
        // a third row.
        purchaseOrderRepository.save(PurchaseOrderModel.builder().extId("0061").name("Old name").build()).block();

        runDue(ScheduleType.SALESFORCE);
        // Storage is asynchronous, so the test polls until both rows exist and 0061 has been
        // renamed.
        waitFor(() -> count("purchase_order") == 2 && "Brand tracker".equals(purchaseOrderRepository.findByExtId("0061").block().getName()));

        // The bound expected is 09:00 +0000, one hour before the stored lastRun of 10:00.
        assertThat(queries.get(0)).contains("from+Opportunity+where+lastmodifiedDate%3E2026-12-08T09:00:00.000%2B0000", "IsWon%3Dtrue");
        PurchaseOrderModel order = purchaseOrderRepository.findByExtId("0062").block();
        assertThat(order.getDescription()).isEqualTo("App usage");
        assertThat(order.getAccountName()).isEqualTo("Acme");
        assertThat(order.getOwnerName()).isEqualTo("Rita");
        assertThat(order.getUserTeamId()).isEqualTo(4L);
        assertThat(purchaseOrderRepository.findByExtId("0061").block().getDescription()).isEqualTo("Quarterly tracking");

        runDue(ScheduleType.SALESFORCE);
        // The second run must query again, yet the count stays 2. The sleep leaves time for any
        // late insert to show up before counting.
        waitFor(() -> queries.size() == 2);
        Thread.sleep(300);
        assertThat(count("purchase_order")).isEqualTo(2);
    }

    @Test
    void accountsAreStoredOrUpdatedByTheirId() throws Exception {
        salesforceAccepts("ps-secret");

        runDue(ScheduleType.SALESFORCE_ACCOUNTS);
        waitFor(() -> count("accounts") == 2);
        // A second run over the same two ids must update rather than duplicate, so accounts stays
        // at 2.
        runDue(ScheduleType.SALESFORCE_ACCOUNTS);
        waitFor(() -> queries.size() == 2);
        Thread.sleep(300);

        assertThat(queries.get(0)).contains("FROM+Account+where+lastmodifiedDate%3E2026-12-08T09:00:00.000%2B0000");
        assertThat(count("accounts")).isEqualTo(2);
        AccountsModel globex = accountsRepository.findByExtId("0012").block();
        assertThat(globex.getParentExtId()).isEqualTo("0011");
        assertThat(globex.getOwnerName()).isEqualTo("Sam");
    }

    @Test
    void healthFollowsTheTokenAndRefusedCredentialsStoreNothing() throws Exception {
        salesforceAccepts("ps-secret");
        // Health depends on getting a token: UP while the handler accepts the configured
        // ps-secret.
        assertThat(sfRestClient.getHealth().block().getStatus()).isEqualTo("UP");

        // The handler now expects another-secret, so the configured secret gets a 400 and health
        // reports FAILED.
        salesforceAccepts("another-secret");
        assertThat(sfRestClient.getHealth().block().getStatus()).isEqualTo("FAILED");
        runDue(ScheduleType.SALESFORCE);
        runDue(ScheduleType.SALESFORCE_ACCOUNTS);
        // There is no row to wait for when nothing should be stored, so a fixed pause is used
        // instead.
        Thread.sleep(500);

        assertThat(queries).isEmpty();
        assertThat(count("purchase_order") + count("accounts")).isZero();
    }

    @Test
    void credentialsWithReservedCharactersReachSalesforceUnchanged() {
        // Each of '+', '&', '#' and '%' changes a URL's meaning if sent unencoded, so a match at
        // the token check proves the client encoded them. The shared Configuration is restored in
        // finally so later tests still use ps-secret.
        configuration.setClientSecret("ps+se&c#%t");
        try {
            salesforceAccepts("ps+se&c#%t");
            assertThat(sfRestClient.getHealth().block().getStatus()).isEqualTo("UP");
        } finally {
            configuration.setClientSecret("ps-secret");
        }
    }
}
