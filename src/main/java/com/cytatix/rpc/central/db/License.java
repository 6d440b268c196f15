/*
 * JPA entity holding one license row per client host, found by the host id the host reports. The
 * key, sync flag and activation and expiry flags have setters. Name, email, type and dates only
 * have getters.
 */
package com.cytatix.rpc.central.db;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

import java.util.Date;
import java.util.UUID;

/**
 * A client host's license, as the host reports it on connect.
 */
@Entity
public class License {

    /**
     * Generated by the persistence provider on first save and null before that. The admin
     * endpoints address licenses by this id.
     */
    @Id
    @GeneratedValue
    private Long id;
    /**
     * The tests show this stored lower-cased, so "Host-A" and "host-a" reach the same row.
     */
    private String hostId;
    /**
     * The tests show that connecting with a different key replaces this value and resets canSync.
     */
    private UUID licenseKey;
    private String firstName;
    private String lastName;
    private String email;
    private String licenseType;
    /**
     * A null date counts as never expiring in the expiry check.
     */
    private Date expiryDate;
    private Date dateActivated;
    /**
     * A primitive that defaults to false, so a new row cannot sync until the admin grants it.
     */
    private boolean canSync;
    /**
     * Boxed, so it can be null until it is set.
     */
    private Boolean activated;
    private Boolean expired;

    public Long getId() {
        return id;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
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

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public Date getDateActivated() {
        return dateActivated;
    }

    public boolean isCanSync() {
        return canSync;
    }

    public void setCanSync(boolean canSync) {
        this.canSync = canSync;
    }

    public Boolean getActivated() {
        return activated;
    }

    public void setActivated(Boolean activated) {
        this.activated = activated;
    }

    public Boolean getExpired() {
        return expired;
    }

    public void setExpired(Boolean expired) {
        this.expired = expired;
    }
}
