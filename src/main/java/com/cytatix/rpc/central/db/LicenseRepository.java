/*
 * Spring Data repository for License rows keyed by Long id, with a derived lookup by host id.
 */
package com.cytatix.rpc.central.db;

import org.springframework.data.repository.CrudRepository;

public interface LicenseRepository extends CrudRepository<License, Long> {

    License findByHostId(String hostId);
}
