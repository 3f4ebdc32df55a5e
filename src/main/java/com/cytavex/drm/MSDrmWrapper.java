package com.cytavex.drm;

/**
 * Wrapper class for the native MSDrm library.
 * 
 *
 */
public class MSDrmWrapper
{
	/**
	 * This handle is passed unchanged to every native call, and the constructor stores it as
	 * given.
	 */
	private int handle = 0;
	
	/**
	 * Instantiates a new MSDrmWrapper from a native context.
	 *
	 * @param handle The MSDrm context.
	 */
	public MSDrmWrapper(int handle)
	{
		this.handle = handle;
	}
	
	private static native void release_context(int handle);
	public void release()
	{
		close(handle);
	}
	
	private static native String get_client_info(int handle);

	private static native void close(int handle);
	private static native int delete_licenses(int handle, String kid);
	/**
	 * This returns the native result code unchanged, and no value is interpreted in Java.
	 */
	public int deleteLicenses(String kid)
	{
		return delete_licenses(handle, kid);
	}
	
	private static native int open_file(int handle, String url);
	private static native int open_header(int handle, byte[] header);
	
	/**
	 * Opens a header container.
	 *
	 * @param v the header data
	 * @return the native result code
	 */
	public int openHeader(byte[] v)
	{
		return open_header(handle, v);
	}
	
	/**
	 * The kid is a mutable StringBuffer, so the native call can write a result into it.
	 */
	private static native int install_license(int handle, byte[] v, StringBuffer kid);
	
	/**
	 * Installs a license.
	 *
	 * @param v the license data
	 * @param kid the kid
	 * @return the native result code
	 */
	public int installLicense(byte[] v, StringBuffer kid)
	{
		return install_license(handle, v, kid);
	}
	
	private static native int install_license_ack(int handle, byte[] v);
	private static native int generate_challenge(int handle, byte[] v,
						     StringBuffer challenge, StringBuffer url,
						     StringBuffer soapAction);
	
	/**
	 * Generates a license request.
	 *
	 * @param custom_data the custom data
	 * @param challenge the challenge
	 * @param url the url
	 * @param soapAction the soap action
	 * @return the native result code
	 */
	public int generateChallenge(byte[] custom_data,
				     StringBuffer challenge, StringBuffer url,
				     StringBuffer soapAction)
	{
		return generate_challenge(handle, custom_data, challenge,
					  url, soapAction);
	}
	
	private static native String get_kid(int handle);
	/**
	 * Gets the KID.
	 *
	 * @return the KID
	 */
	public String getKid()
	{
		return get_kid(handle);
	}
	
	private static native int check_rights(int handle, Constraints constraints);
	/**
	 * Checks the rights against the given constraints.
	 *
	 * @param constraints the constraints
	 * @return the native result code
	 */
	public int checkRights(Constraints constraints)
	{
		return check_rights(handle, constraints);
	}
};
