/*
 * Holds a base URL, user name, password and port as a serializable bean. Every setter stores its
 * argument unchanged, with no checks.
 */
package jp.co.dalvozo.mcmagazine.export;

import java.io.Serializable;

public class ExportSettings implements Serializable 
{

	/**
	 * This is empty rather than null, so getBaseUrl returns "" until setBaseUrl is called, and
	 * likewise for the user name and password.
	 */
	private String baseUrl = "";
	
	private String userName = "";
	
	private String password = "";
	
	/**
	 * The default is 80. setPort stores whatever int it is given.
	 */
	private int port = 80;
	
	public String getBaseUrl()
	{
		return baseUrl;
	}
	
	public void setPort(int port)
	{
		this.port=port;
	}
	
	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public void setPassword(String password)
	{
		this.password = password;
	}
	
	public int getPort()
	{
		return port;
	}
}
