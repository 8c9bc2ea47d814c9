/*
 * Empty final class that declares no members and holds no constants.
 */
package jp.co.dalvozo.mcmagazine;

public final class ViewerConstants
{
}
