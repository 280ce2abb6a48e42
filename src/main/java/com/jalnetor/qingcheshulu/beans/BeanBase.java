/*
 * Shared base for database-mapped beans: a local row key plus a server-side id.
 */
package com.jalnetor.qingcheshulu.beans;

import java.io.Serializable;

import org.xutils.db.annotation.Column;

public class BeanBase implements Serializable{
    @Column(isId = true,name = "localId")
    public int localId;
    /**
     * Stored in column serviceId; the UNIQUE property stops two rows from sharing one server id.
     */
    @Column(name = "serviceId",property = "UNIQUE")
    public int id;
}
