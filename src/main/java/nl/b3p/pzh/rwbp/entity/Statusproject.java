/*
 * Referentietype entity whose ONBEKEND_ID is the id the tests expect for a plan lacking project
 * status.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;

@Entity
public class Statusproject extends Referentietype {

    public static final Integer ONBEKEND_ID = 1;
}
