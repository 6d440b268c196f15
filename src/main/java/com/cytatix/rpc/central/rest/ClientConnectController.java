/*
 * Registers or re-checks a client host and answers with a plain boolean saying whether that host
 * may sync. The host id in the posted License is lower-cased, and the repository is searched by
 * that value. An unknown host is stored from the request body, always with sync off. A known host
 * keeps its stored permission unless the posted license key differs. A new key replaces the stored
 * one and switches sync off again.
 */
package com.cytatix.rpc.central.rest;

import com.cytatix.rpc.central.db.License;
import com.cytatix.rpc.central.db.LicenseRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class ClientConnectController {

    private static final Logger logger =
            LoggerFactory.getLogger(ClientConnectController.class);

    private final LicenseRepository licenseRepository;

    @Autowired
    private ClientConnectController(LicenseRepository licenseRepository){
        this.licenseRepository = licenseRepository;
    }

    @PostMapping("/connect")
    public ResponseEntity<?> clientConnect(@RequestBody License license) {

        //Lower case all host id
        String lowercaseHostId = license.getHostId().toLowerCase();

        //New clients start without sync permission
        license.setCanSync(false);
        // These two flags are set on the request object, so only a newly registered host is saved
        // with them; an existing row keeps its own activation state.
        license.setActivated(true);

        //Lookup exist host
        License l = licenseRepository.findByHostId(lowercaseHostId);

        //Update lower case  hostID
        license.setHostId(lowercaseHostId);

        //Client is not registered
        if (l == null) {
            logger.info("HostId : {} now connected", license.getHostId());
            licenseRepository.save(license);
            // This is always false, because canSync was cleared above.
            return ResponseEntity.ok(license.isCanSync());

        } else if (!license.getLicenseKey().equals(l.getLicenseKey())) {
            //Client is registered but new license key submit.
            l.setCanSync(false);
            // The stored row takes the client's new key and its sync flag has just been cleared,
            // so an admin must enable sync again.
            l.setLicenseKey(license.getLicenseKey());
            licenseRepository.save(l);
            logger.info("Host id {} has a new license key {}, needs new Admin authorization",
                    l.getHostId(), l.getLicenseKey());
        }
        // For a known host with the same key, nothing is saved and the stored flag is returned as
        // is; after a key change, the value is false.
        return ResponseEntity.ok(l.isCanSync());
    }
}
