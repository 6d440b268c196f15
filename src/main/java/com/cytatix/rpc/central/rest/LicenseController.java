/*
 * Handles admin license management under /api: listing every license, changing the sync flag of
 * one, deleting one, and deleting a batch by id. The list is built by copying repository entities
 * into LicenseData objects through mapLicense2LicenseData, with the expired flag recomputed from
 * the expiry date each time. Each endpoint logs the name taken from the current request's security
 * context. A missing id does not give an error status; it returns HTTP 200 with an ApiError body.
 * The class is a plain @Controller, but each handler returns ResponseEntity, so Spring writes the
 * return value as the response body.
 */
package com.cytatix.rpc.central.rest;

import com.cytatix.rpc.central.Error.ApiError;
import com.cytatix.rpc.central.db.License;
import com.cytatix.rpc.central.db.LicenseRepository;
import com.cytatix.rpc.central.util.Expired;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/api")
public class LicenseController {

    private static final Logger logger =
            LoggerFactory.getLogger(LicenseController.class);

    private final LicenseRepository licenseRepository;
    /**
     * This is a compile-time constant, so it can be used inside the GetMapping annotation. The
     * other mappings spell out "/licenses" literally, so changing this value moves only the list
     * endpoint.
     */
    private final String endPoint = "/licenses";

    public LicenseController(LicenseRepository licenseRepository) {
        this.licenseRepository = licenseRepository;
    }

    @GetMapping(endPoint)
    public ResponseEntity<?> getLicenses() {
        List<LicenseData> licenseDataList = new ArrayList<LicenseData>();

        //Fetch license
        List<License> licenseList = getAllLicenses();

        for (License license : licenseList) {
            //Decorate expired data
            license.setExpired(Expired.isExpired(license.getExpiryDate()));
            // The DTO is built after the expired flag is set, because the mapper copies that flag.
            LicenseData licenseData = mapLicense2LicenseData(license);
            licenseDataList.add(licenseData);
        }
        logger.info("All licenses data was access by {} ",
                SecurityContextHolder.getContext().getAuthentication().getName());
        // If the repository is empty, the response is an empty JSON array.
        return ResponseEntity.ok().body(licenseDataList);
    }

    @PatchMapping("/licenses/{id}")
    public ResponseEntity<?> updateLicense(@PathVariable Long id, @RequestBody PatchParam param) {
        Optional<License> optional =  licenseRepository.findById(id);

        if (optional.isPresent()) {
            License license = optional.get();
            // The value is copied exactly as sent, including null when the body has no canSync
            // field.
            license.setCanSync(param.getCanSync());
            // Recomputing the flag before save means a patch also refreshes the stored expired
            // state.
            license.setExpired(Expired.isExpired(license.getExpiryDate()));
            licenseRepository.save(license);
            logger.info("License: {} - {} was edit by {} ",
                    id, license.getLicenseKey(), SecurityContextHolder.getContext().getAuthentication().getName());
            // The entity itself is returned here, not the LicenseData view that the list endpoint
            // uses.
            return  ResponseEntity.ok(license);

        } else {
            ApiError ae = new ApiError(ApiError.NOT_FOUND, "Not Found", "License Not Found");
            // The status is still 200, so clients must check the body for the ApiError to detect a
            // missing license.
            return  ResponseEntity.ok(ae);
        }
    }

    @DeleteMapping("/licenses/{id}")
    public ResponseEntity<?> deleteLicense(@PathVariable Long id) {

        Optional<License> optional =  licenseRepository.findById(id);

        if (optional.isPresent()) {
            License license = optional.get();
            // The row is loaded first only so the log line below can include its license key.
            licenseRepository.delete(license);
            logger.info("License: {} - {} was deleted by {} ",
                    id, license.getLicenseKey(), SecurityContextHolder.getContext().getAuthentication().getName());
            // The body is the literal string "{}", not a serialized object.
            return  ResponseEntity.ok("{}");

        } else {
            ApiError ae = new ApiError(ApiError.NOT_FOUND, "Not Found", "License Not Found");
            return  ResponseEntity.ok(ae);
        }
    }

    @PostMapping("/licenses/delete")
    public  ResponseEntity<?> deleteAllLicenses(@RequestBody DeleteAllParam deleteAllParam) {

        // Only the ids list is used; the request's type field is never read in this class.
        licenseRepository.deleteAllById(deleteAllParam.getIds());

        // This is logged for any batch, whatever the number of ids sent.
        logger.info("All licenses was deleted by {} ", SecurityContextHolder.getContext().getAuthentication().getName());

        return ResponseEntity.ok("{}");
    }

    /**
     * Field names change along the way: expiryDate becomes expireOn and dateActivated becomes
     * activateOn. Expired must be set on the entity before this call, or a stale value is copied.
     */
    private LicenseData mapLicense2LicenseData(License license) {
        LicenseData licenseData = new LicenseData();
        licenseData.setLicenseKey(license.getLicenseKey());
        licenseData.setExpireOn(license.getExpiryDate());
        licenseData.setActivated(license.getActivated());
        licenseData.setFirstName(license.getFirstName());
        licenseData.setLastName(license.getLastName());
        licenseData.setHostId(license.getHostId());
        licenseData.setEmail(license.getEmail());
        licenseData.setLicenseType(license.getLicenseType());
        licenseData.setCanSync(license.isCanSync());
        licenseData.setActivateOn(license.getDateActivated());
        licenseData.setExpired(license.getExpired());
        licenseData.setId(license.getId());
        return licenseData;
    }


    private List<License> getAllLicenses() {

        List<License> licenses = new ArrayList<>();

        // findAll gives an Iterable, so it is copied element by element into a List that the
        // caller can loop over.
        licenseRepository.findAll().forEach(e -> {
            licenses.add(e);
        });

        return licenses;
    }


    /**
     * Request body for deleting several licenses by id.
     */
    static class DeleteAllParam {

        /**
         * This is bound from the request JSON, but the deletion logic never reads it.
         */
        private String type;
        private List<Long> ids;


        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<Long> getIds() {
            return ids;
        }

        public void setIds(List<Long> ids) {
            this.ids = ids;
        }
    }

    /**
     * License data for online admin render.
     */
    static class LicenseData {
        private Long id;
        private UUID licenseKey;
        private String firstName;
        private String lastName;
        private String hostId;
        private Date activateOn;
        private Date expireOn;
        private String email;
        private String licenseType;
        private Boolean canSync;
        /**
         * For serialization, Jackson names the property from the getter, getIsActivated, so it
         * appears as isActivated. The setter setActivated is used by mapLicense2LicenseData.
         */
        private Boolean isActivated;
        /**
         * Same naming split as isActivated: getIsExpired for output and setExpired for the mapper.
         */
        private Boolean isExpired;


        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public UUID getLicenseKey() {
            return licenseKey;
        }

        public void setLicenseKey(UUID licenseKey) {
            this.licenseKey = licenseKey;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getHostId() {
            return hostId;
        }

        public void setHostId(String hostId) {
            this.hostId = hostId;
        }

        public Date getActivateOn() {
            return activateOn;
        }

        public void setActivateOn(Date activateOn) {
            this.activateOn = activateOn;
        }

        public Date getExpireOn() {
            return expireOn;
        }

        public void setExpireOn(Date expireOn) {
            this.expireOn = expireOn;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getLicenseType() {
            return licenseType;
        }

        public void setLicenseType(String licenseType) {
            this.licenseType = licenseType;
        }

        public Boolean getCanSync() {
            return canSync;
        }

        public void setCanSync(Boolean canSync) {
            this.canSync = canSync;
        }

        public Boolean getIsActivated() {
            return isActivated;
        }

        public void setActivated(Boolean activated) {
            isActivated = activated;
        }

        public Boolean getIsExpired() {
            return isExpired;
        }

        public void setExpired(Boolean expired) {
            isExpired = expired;
        }

    }

    /**
     * This is a dto simulate <b>JSON Merge PATCH</b> operation.
     */
    static class PatchParam {
        /**
         * Jackson binds this field through the getter and setter below; it is the only field a
         * patch can change.
         */
        Boolean canSync;

        public Boolean getCanSync() {
            return canSync;
        }

        public void setCanSync(Boolean canSync) {
            this.canSync = canSync;
        }
    }
}
