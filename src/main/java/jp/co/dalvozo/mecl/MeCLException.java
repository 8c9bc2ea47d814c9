/*
 * Checked exception type carrying no fields, message or behaviour.
 */
package jp.co.dalvozo.mecl;

@SuppressWarnings("serial")
public class MeCLException extends Exception
{
}
