/*
 * JPA entity reusing Referentietype's id and type unchanged; the parser matches records by type.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;

@Entity
public class Statusplanologisch extends Referentietype {
}
