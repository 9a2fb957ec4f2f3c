/*
 * JPA entity with a caller-assigned id and a naam; a Bouwplan links at most one, and tests compare
 * it by naam.
 */
package nl.b3p.pzh.rwbp.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Gemeente {

    @Id
    private Integer id;
    private String naam;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNaam() {
        return naam;
    }

    public void setNaam(String naam) {
        this.naam = naam;
    }
}
