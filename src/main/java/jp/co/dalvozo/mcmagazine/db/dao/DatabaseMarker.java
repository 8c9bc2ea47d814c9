/*
 * Declares no members; MagazineDatabase holds a static field of this type.
 */
package jp.co.dalvozo.mcmagazine.db.dao;

public interface DatabaseMarker {
}
