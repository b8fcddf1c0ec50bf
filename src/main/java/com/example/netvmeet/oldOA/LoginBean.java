/*
 * Holds the attributes read from an OA login reply. parseLoginResponse creates an empty instance
 * and fills it through the setters, and the login code reads back only the type and the session
 * id. Any field whose attribute is missing from the reply stays null.
 */
package com.example.netvmeet.oldOA;

public class LoginBean
{

	private String type;
	private String method;
	private String code;
	private String substationId;
	private String sessionid;
	private String substation;

	public LoginBean(String type, String method, String code,
					 String substationId, String sessionid, String substation)
	{
		super();
		this.type = type;
		this.method = method;
		this.code = code;
		this.substationId = substationId;
		this.sessionid = sessionid;
		this.substation = substation;
	}

	public LoginBean()
	{
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setSubstationId(String substationId)
	{
		this.substationId = substationId;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setSubstation(String substation)
	{
		this.substation = substation;
	}

	@Override
	public String toString()
	{
		// In this text the substationId field appears under the label ResultsubstationId, and null
		// fields print as the word null.
		return "LoginBean{type='" + type + "', method='" + method + "', code='"
				+ code + "', ResultsubstationId='" + substationId
				+ "', sessionid='" + sessionid + "', substation='" + substation
				+ "'}";
	}

}
