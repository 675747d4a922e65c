/*
 * Holds the identity and network address of one device, filled from a newline-separated text
 * reply. setData splits the reply into lines, feeds each line to Parser, and routes every
 * name/value pair into parse until Parser reports the success line.
 */
package com.minelix.dms500.mpc.local;

import com.minelix.dms500.mpc.Parser;
import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	public String ip;
    public int port;

	public String product;
	public String sn;
	public String version;
	public String alias_name;
	public String mac;
	public boolean online;

	public DeviceInfo() {
		ip = "";
        // The port is 6600 until a port pair replaces it through Utils.toInt, and mac stays null
        // until a mac pair arrives.
        port = 6600;
		product = "";
		sn = "";
		version = "";
		alias_name = "";
		online = false;
	}

	@Override
	public String toString() {
		return "DeviceInfo:" + "\n" + "{" + "product: " + product + "\n"
				+ "sn: " + sn + "\n" + "version: " + version + "\n"
				+ "alias_name: " + alias_name + "\n" + "IP: " + ip + ":" + port
				+ "}";
	}

	public void setIP(String s) {
		ip = s;
	}

	public void setOnline(boolean b) {
		online = b;
	}

	public void setData(String s) {
		char delim = '\n';
		String[] values = s.split(String.valueOf(delim));
		Parser parser = null;

		for (String value : values) {
			parser = Parser.parserFeed(value);

			if (parser != null) {
				if (parser.mResult == Parser.ParserResult.MPD_PARSER_PAIR) {

					parse(parser.mName, parser.mValue);

				} else if (parser.mResult == Parser.ParserResult.MPD_PARSER_SUCCESS) {
					// Lines after the success marker are ignored, and lines for which Parser
					// returns null or any other result are skipped.
					break;
				}
			}
		}
	}

	public boolean parse(String name, String value) {
		if (name == null || name.isEmpty())
			return false;

		if (name.compareTo("product") == 0) {
			product = value;
		} else if (name.compareTo("sn") == 0) {
			sn = value;
		} else if (name.compareTo("version") == 0) {
			version = value;
		}else if (name.compareTo("port") == 0) {
            port = Utils.toInt(value);
        } else if (name.compareTo("alias_name") == 0) {
			alias_name = value;
		} else if (name.compareTo("mac") == 0) {
			mac = value;
		}

		// Unknown names are accepted silently, so only a null or empty name yields false.
		return true;
	}

}
