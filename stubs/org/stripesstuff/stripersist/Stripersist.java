// Stand-in for Stripersist, which no package registry serves: only what ShapeParser calls.
package org.stripesstuff.stripersist;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class Stripersist {

    private static EntityManagerFactory entityManagerFactory;
    private static final ThreadLocal<EntityManager> entityManager = new ThreadLocal<EntityManager>();

    /**
     * The EntityManager of the current thread, opened on first use from the persistence unit in
     * META-INF/persistence.xml.
     */
    public static EntityManager getEntityManager() {
        EntityManager em = entityManager.get();
        if (em == null) {
            em = getEntityManagerFactory().createEntityManager();
            entityManager.set(em);
        }
        return em;
    }

    private static synchronized EntityManagerFactory getEntityManagerFactory() {
        if (entityManagerFactory == null) {
            entityManagerFactory = Persistence.createEntityManagerFactory("rwbp");
        }
        return entityManagerFactory;
    }
}
