/*
 * Static helpers that unwrap JPA objects into their Hibernate counterparts by casting, and clear
 * either the first-level cache of one persistence context or the factory-wide second-level cache.
 * The EntityManager overloads delegate to the EntityManagerFactory ones, so each cast lives in one
 * place.
 */
package com.ralvalor.platform.datacenter.jpa.dao.helper;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.Cache;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.jpa.HibernateEntityManagerFactory;

/**
 * Hibernate辅助类
 */
public class HibernateUtils {
	
	public static Session getSession(EntityManager em) {
		// The delegate is cast directly, so a non-Session delegate throws ClassCastException.
		return (Session) em.getDelegate();
	}
	
	public static SessionFactory getSessionFactory(EntityManager em) {
		return getSessionFactory(em.getEntityManagerFactory());
	}
	
	public static SessionFactory getSessionFactory(EntityManagerFactory emf) {
	    // Only a Hibernate factory passes this cast.
	    return ((HibernateEntityManagerFactory) emf).getSessionFactory();
	}
	
	public static Cache getCache(EntityManager em) {
		return getCache(em.getEntityManagerFactory());
	}

	public static Cache getCache(EntityManagerFactory emf) {
	    return getSessionFactory(emf).getCache();
	}
	
	public static void clearLevel1Cache(EntityManager em) {
		em.clear();
	}
	
	public static void clearLevel2Cache(EntityManager em) {
		clearLevel2Cache(em.getEntityManagerFactory());
	}
	
	/**
	 * Evicts entity, collection and natural-id regions plus both the default and the named query
	 * regions.
	 */
	public static void clearLevel2Cache(EntityManagerFactory emf) {
	    Cache cache = getCache(emf);
	    cache.evictEntityRegions();
	    cache.evictCollectionRegions();
	    cache.evictDefaultQueryRegion();
	    cache.evictQueryRegions();
	    cache.evictNaturalIdRegions();
	}
	
}
