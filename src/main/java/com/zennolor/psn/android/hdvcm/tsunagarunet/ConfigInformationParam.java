/*
 * Validates the fields of a received config-information result and can reset those fields to fixed
 * defaults. check passes the fields one at a time to private validators in a fixed order and
 * returns false at the first one that fails. Most string validators accept the empty string,
 * reject null and limit length and allowed characters. init overwrites every field in place and
 * returns the same object, so one instance can be reset and then stored.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

public class ConfigInformationParam
{

	/**
	 * Only values above 65535 are rejected; every other int, including zero, passes.
	 */
	private boolean checkServicePort(int port)
	{
		if (65535 < port)
		{
			return false;
		}
		return true;
	}

	/**
	 * Accepts exactly "Y" or "N", case-sensitive; null and any other text fail.
	 */
	private boolean checkServiceEnable(String enable)
	{
		if (enable == null)
		{
			return false;
		}
		if (true == enable.equals("Y"))
		{
			return true;
		}
		else
		{
			if (true == enable.equals("N"))
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * The empty string is accepted; otherwise the text must be all digits, read as year
	 * (characters 0-3), month (4-5) and day (6-7), and characters after the eighth are not read.
	 */
	private boolean checkServiceExpire(String date)
	{
		if (date == null)
		{
			return false;
		}
		if (date.equals(""))
		{
			return true;
		}
		// The digits-only test runs first, so the parseInt calls below only ever see digit
		// strings.
		if (!date.matches("^[0-9]+$"))
		{
			return false;
		}
		int year = 0;
		int month = 0;
		int day = 0;

		String year_str = date.substring(0, 4);
		try
		{
			year = Integer.parseInt(year_str);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		// A year of 2011 or earlier is rejected; later years all pass.
		if (2012 > year)
		{
			return false;
		}

		String month_str = date.substring(4, 6);
		try
		{
			month = Integer.parseInt(month_str);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		if (12 < month)
		{
			return false;
		}

		String day_str = date.substring(6, 8);
		try
		{
			day = Integer.parseInt(day_str);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		if (31 < day)
		{
			return false;
		}
		return true;
	}

	/**
	 * Apart from the special value "00.00", the version must be 1 to 5 characters from ASCII
	 * letters, digits, space and printable punctuation, so an empty string fails the regex.
	 */
	private boolean checkServiceConfigVersion(String version)
	{
		if (version == null)
		{
			return false;
		}
		// This is the value init writes, so a reset result passes this check before the length and
		// character tests.
		if (version.equals("00.00"))
		{
			return true;
		}
		if (version.length() > 5)
		{
			return false;
		}
		if (!version.matches("^[a-zA-Z0-9 -/:-@\\[-\\`\\{-\\~]+$"))
		{
			return false;
		}
		return true;
	}

	/**
	 * The empty string is accepted; otherwise at most 15 characters, split at dots, with every
	 * piece at most 3 characters and parsing to no more than 255, so a piece of 256 or a
	 * non-numeric piece fails.
	 */
	private boolean checkServiceIpaddress(String ipaddress)
	{
		if (ipaddress == null)
		{
			return false;
		}
		if (ipaddress.equals(""))
		{
			return true;
		}
		if (ipaddress.length() > 15)
		{
			return false;
		}
		int cntNum = 0;
		String[] parts = ipaddress.split("\\.");
		for (cntNum = 0; cntNum < parts.length; cntNum++)
		{
			if (parts[cntNum].length() > 3)
			{
				return false;
			}
			try
			{
				if (Integer.parseInt(parts[cntNum]) > 255)
				{
					return false;
				}
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Shared by the SIP and terminal fields with a per-field maximum length; the empty string is
	 * accepted and other text must use the same character set as the config version.
	 */
	private boolean checkServiceSipEtcParam(String authid, int size)
	{
		if (authid == null)
		{
			return false;
		}
		if (authid.equals(""))
		{
			return true;
		}
		if (authid.length() > size)
		{
			return false;
		}
		if (!authid.matches("^[a-zA-Z0-9 -/:-@\\[-\\`\\{-\\~]+$"))
		{
			return false;
		}
		return true;
	}

	/**
	 * The empty string is accepted; otherwise 1 to 8 hexadecimal digits in either case.
	 */
	private boolean checkServiceStunAuth(String stunauth)
	{
		if (stunauth == null)
		{
			return false;
		}
		if (stunauth.equals(""))
		{
			return true;
		}
		if (stunauth.length() > 8)
		{
			return false;
		}
		if (!stunauth.matches("^[a-fA-F0-9]+$"))
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when every field passes; check order decides which failure stops the run,
	 * and the numbers 32 and 127 are the maximum lengths handed to checkServiceSipEtcParam.
	 */
	public boolean check(ResultGetConfigInformation message)
	{
		if (!checkServiceEnable(message.configInformation.serviceEnable))
		{
			return false;
		}
		if (!checkServiceExpire(message.configInformation.serviceExpire))
		{
			return false;
		}
		if (!checkServiceConfigVersion(message.configInformation.configVersion))
		{
			return false;
		}
		if (!checkServiceIpaddress(message.configInformation.sipProxyAddr1))
		{
			return false;
		}
		if (!checkServicePort(message.configInformation.proxyPort1))
		{
			return false;
		}
		if (!checkServiceSipEtcParam(message.configInformation.sipAuthid, 32))
		{
			return false;
		}
		if (!checkServiceSipEtcParam(message.configInformation.sipPass, 32))
		{
			return false;
		}
		if (!checkServiceSipEtcParam(message.configInformation.sipSvcdomain, 127))
		{
			return false;
		}
		if (!checkServiceSipEtcParam(message.configInformation.sipUri1, 32))
		{
			return false;
		}
		if (!checkServiceSipEtcParam(message.configInformation.terminalid1, 32))
		{
			return false;
		}
		if (!checkServiceIpaddress(message.configInformation.stunServer1Addr))
		{
			return false;
		}
		if (!checkServiceStunAuth(message.configInformation.stunServer1Auth))
		{
			return false;
		}
		if (!checkServicePort(message.configInformation.stunServer1Port1))
		{
			return false;
		}
		if (!checkServicePort(message.configInformation.stunServer1Port2))
		{
			return false;
		}
		if (!checkServiceIpaddress(message.configInformation.stunServer2Addr))
		{
			return false;
		}
		if (!checkServiceStunAuth(message.configInformation.stunServer2Auth))
		{
			return false;
		}
		if (!checkServicePort(message.configInformation.stunServer2Port1))
		{
			return false;
		}
		if (!checkServicePort(message.configInformation.stunServer2Port2))
		{
			return false;
		}
		if (!checkServiceIpaddress(message.configInformation.stunServer3Addr))
		{
			return false;
		}
		if (!checkServiceStunAuth(message.configInformation.stunServer3Auth))
		{
			return false;
		}
		if (!checkServicePort(message.configInformation.stunServer3Port1))
		{
			return false;
		}
		if (!checkServicePort(message.configInformation.stunServer3Port2))
		{
			return false;
		}

		return true;
	}

	/**
	 * 初期化
	 * 
	 * @param message
	 *            ResultGetConfigInformation
	 */
	public ResultGetConfigInformation init(ResultGetConfigInformation message)
	{
		// Fields are changed on the passed object itself and that same object is returned, so any
		// other reference to it also sees the defaults.
		message.configInformation.serviceEnable = "";
		message.configInformation.serviceExpire = "";
		message.configInformation.expireMessage = "";
		message.configInformation.serverInfo = "";
		message.configInformation.configVersion = "00.00";
		message.configInformation.sipProxyAddr1 = "";
		message.configInformation.proxyPort1 = 15060;
		message.configInformation.sipAuthid = "";
		message.configInformation.sipPass = "";
		message.configInformation.sipSvcdomain = "";
		message.configInformation.sipUri1 = "";
		message.configInformation.terminalid1 = "";
		message.configInformation.stunServer1Addr = "tu-01.service.example";
		message.configInformation.stunServer1Auth = "STUN_AUTH_1";
		message.configInformation.stunServer1Port1 = 13478;
		message.configInformation.stunServer1Port2 = 13479;
		message.configInformation.stunServer2Addr = "tu-02.service.example";
		message.configInformation.stunServer2Auth = "STUN_AUTH_2";
		message.configInformation.stunServer2Port1 = 13478;
		message.configInformation.stunServer2Port2 = 13479;
		message.configInformation.stunServer3Addr = "tu-02.service.example";
		message.configInformation.stunServer3Auth = "STUN_AUTH_2";
		message.configInformation.stunServer3Port1 = 13478;
		message.configInformation.stunServer3Port2 = 13479;
		message.configInformation.registrationKey = "";
		message.configInformation.activationKeyNo = "";
		message.configInformation.registrationId = "";

		return message;
	}

}
