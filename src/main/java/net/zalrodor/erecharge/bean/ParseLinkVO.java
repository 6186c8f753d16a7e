/*
 * Result of parsing a link, filled by Gson; it has getters only, so its values come solely from
 * the JSON fields of the same names.
 */
package net.zalrodor.erecharge.bean;

/**
 * What the server made of a scanned or typed code: succStat 0 gives the connector, 1 the reason.
 */
public class ParseLinkVO {

	private int succStat;
	private long connectorId;
	private String failReasonMsg;

	public int getSuccStat() {
		return succStat;
	}

	public long getConnectorId() {
		return connectorId;
	}

	public String getFailReasonMsg() {
		return failReasonMsg;
	}
}
