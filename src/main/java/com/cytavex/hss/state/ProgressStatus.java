package com.cytavex.hss.state;

import java.io.Serializable;

/**
 * Root enum type for any download_item status
 */
public enum ProgressStatus implements Serializable {
	/**
	 * this is the status which is set in initial status of a download item
	 */
	STATUS_INIT, 
	/**
	 * this is the status which is set in retrieving informations status of a download item
	 */
	STATUS_RETRIEVING_INFOS, 
	/**
	 * this is the status which is set in preparing status of a download item
	 */
	STATUS_PREPARING, 
	/**
	 * this is the status which is set in downloading status of a download item
	 */
	STATUS_DOWNLOADING, 
	/**
	 * this is the status which is set in finishing status of a download item
	 */
	STATUS_FINISHING, 
	/**
	 * this is the status which is set in finished status of a download item
	 */
	STATUS_FINISHED
}
