/*
 * Drives the license server end to end through MockMvc against an in-memory H2 database. Hosts
 * post to the open connect endpoint and get a bare true or false sync answer. The admin lists,
 * patches and deletes licenses with HTTP Basic credentials. Each test starts from an empty table,
 * and generated ids are read straight from the repository.
 */
package com.cytatix.rpc.central;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.cytatix.rpc.central.db.LicenseRepository;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Points the datasource at a named in-memory H2 database. Its rows are shared by the tests in one
 * context, so clear() empties the table before each test.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:licenses")
@AutoConfigureMockMvc
class LicenseServerTest {

    /**
     * Two distinct, well-formed UUID strings. A host that connects again with NEW_KEY counts as
     * changing its key.
     */
    private static final String KEY = "11111111-1111-1111-1111-111111111111";
    private static final String NEW_KEY = "22222222-2222-2222-2222-222222222222";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private LicenseRepository licenseRepository;

    @BeforeEach
    void clear() {
        licenseRepository.deleteAll();
    }

    /**
     * Builds the connect body by string concatenation. The extra argument must be empty or a JSON
     * fragment that starts with a comma, e.g. ",\"expiryDate\":\"2000-01-01\"", which lands after
     * the key. No credentials are sent.
     */
    private ResultActions connect(String hostId, String key, String extra) throws Exception {
        return mvc.perform(post("/api/connect").contentType(MediaType.APPLICATION_JSON)
                .content("{\"hostId\":\"" + hostId + "\",\"licenseKey\":\"" + key + "\"" + extra + "}"));
    }

    /**
     * Sends an authenticated admin request with a JSON body. Pass an empty string when the request
     * carries none.
     */
    private ResultActions admin(MockHttpServletRequestBuilder request, String body) throws Exception {
        return mvc.perform(request.with(httpBasic("admin", "changeme"))
                .contentType(MediaType.APPLICATION_JSON).content(body));
    }

    /**
     * The host id must be given lower-cased, as stored. Otherwise the lookup returns null and
     * getId throws.
     */
    private Long idOf(String hostId) {
        return licenseRepository.findByHostId(hostId).getId();
    }

    @Test
    void connectNewHostSameKeyAndNewKey() throws Exception {
        // A fresh license has no sync, so the answer is false. The listing shows the host id
        // lower-cased and the license activated and unexpired.
        connect("Host-A", KEY, "").andExpect(content().string("false"));
        admin(get("/api/licenses"), "").andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].hostId").value("host-a"))
                .andExpect(jsonPath("$[0].isActivated").value(true))
                .andExpect(jsonPath("$[0].isExpired").value(false));

        // Granted sync is answered on the next connect, under the id as the host sends it
        admin(patch("/api/licenses/" + idOf("host-a")), "{\"canSync\":true}")
                .andExpect(jsonPath("$.canSync").value(true));
        // The same host and key update the existing row rather than adding one, so the count stays
        // at one.
        connect("Host-A", KEY, "").andExpect(content().string("true"));
        admin(get("/api/licenses"), "").andExpect(jsonPath("$.length()").value(1));

        // A new key withdraws sync
        connect("host-a", NEW_KEY, "").andExpect(content().string("false"));
        // The different key replaced the key on the same row and set canSync back to false.
        admin(get("/api/licenses"), "").andExpect(jsonPath("$[0].licenseKey").value(NEW_KEY))
                .andExpect(jsonPath("$[0].canSync").value(false));
    }

    @Test
    void listMarksExpiredLicenses() throws Exception {
        // 2000-01-01 is in the past and 2999-01-01 is in the future, so only "old" is flagged
        // expired. The filters pick rows by host id, since list order is not asserted.
        connect("old", KEY, ",\"email\":\"o@x.org\",\"expiryDate\":\"2000-01-01\"");
        connect("new", NEW_KEY, ",\"expiryDate\":\"2999-01-01\"");
        admin(get("/api/licenses"), "").andExpect(status().isOk())
                .andExpect(jsonPath("$[?(@.hostId=='old')].isExpired").value(true))
                .andExpect(jsonPath("$[?(@.hostId=='old')].email").value("o@x.org"))
                .andExpect(jsonPath("$[?(@.hostId=='new')].isExpired").value(false));
    }

    @Test
    void deleteOneAndSeveral() throws Exception {
        connect("a", KEY, "");
        connect("b", KEY, "");
        connect("c", KEY, "");
        // A single delete answers an empty JSON object.
        admin(delete("/api/licenses/" + idOf("a")), "").andExpect(content().string("{}"));
        admin(get("/api/licenses"), "").andExpect(jsonPath("$.length()").value(2));
        // A bulk delete takes a type and a list of ids. Here both remaining ids go in one request,
        // which leaves the table empty.
        admin(post("/api/licenses/delete"), "{\"type\":\"all\",\"ids\":[" + idOf("b") + "," + idOf("c") + "]}")
                .andExpect(content().string("{}"));
        admin(get("/api/licenses"), "").andExpect(jsonPath("$.length()").value(0));
    }

    @Test
    void unknownIdAnswersApiError() throws Exception {
        // Both the patch and the delete of id 999 must answer the ApiError body with 404, "Not
        // Found" and "License Not Found".
        for (MockHttpServletRequestBuilder request : new MockHttpServletRequestBuilder[] {
                patch("/api/licenses/999"), delete("/api/licenses/999")}) {
            admin(request, "{\"canSync\":true}").andExpect(jsonPath("$.status").value(404))
                    .andExpect(jsonPath("$.error").value("Not Found"))
                    .andExpect(jsonPath("$.message").value("License Not Found"));
        }
    }

    @Test
    void licensesNeedAdminLogin() throws Exception {
        // The list answers 401 both without credentials and with a wrong password.
        mvc.perform(get("/api/licenses")).andExpect(status().isUnauthorized());
        mvc.perform(get("/api/licenses").with(httpBasic("admin", "wrong"))).andExpect(status().isUnauthorized());
    }
}
