/*
 * Referentietype entity; the tests show a type value with no stored record makes parsing throw.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;

@Entity
public class Woonmilieu extends Referentietype {
}
