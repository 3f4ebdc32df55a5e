/*
 * Detects at construction which of several device-specific HDMI or TV-out mechanisms is present,
 * using reflection on platform classes, system properties read through the hidden SystemProperties
 * class, and a sysfs switch file. The probe that matched is recorded as a code in hdmiType.
 * isDisplayConnected later combines live queries against that mechanism. The single shared
 * instance comes from getInstance, so probing runs once.
 */
package com.cytavex.hss;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class HdmiDetector implements ServiceConnection {
	/**
	 * Created lazily by getInstance, so the first caller pays for the whole probe sequence in the
	 * constructor.
	 */
	private static HdmiDetector instance = null;

	/**
	 * Stays -1 when no probe matches, and then every query method falls through to false.
	 */
	private int hdmiType = -1;

	/**
	 * Set only by the three reflection probes. The property and file probes leave outputClass and
	 * outputObject as an earlier probe left them.
	 */
	private Class outputClass = null;
	private Class fallbackClass = null;
	private Object outputObject = null;

	/**
	 * Probes run in a fixed order and each success overwrites hdmiType, so the last matching probe
	 * wins. For example, if TvOut instantiates and the hdmi switch file exists, hdmiType goes 0
	 * then 5 and ends at 5, while outputObject still holds the TvOut instance.
	 */
	private HdmiDetector() {
		try {
			// If forName succeeds but newInstance throws, outputClass already names the new class
			// while hdmiType and outputObject keep their earlier values.
			this.outputClass = Class.forName("android.hardware.TvOut");
			this.outputObject = this.outputClass.newInstance();
			this.hdmiType = 0;
		} catch (Exception e1) {
		}
		try {
			this.outputClass = Class.forName("android.hardware.TvoutSystem");
			this.outputObject = this.outputClass.newInstance();
			this.hdmiType = 6;
		} catch (Exception e2) {
		}
		try {
			this.outputClass = Class.forName("android.media.HDMINative");
			this.outputObject = this.outputClass.newInstance();
			this.hdmiType = 4;
		} catch (Exception e3) {
		}
		try {
			// SystemProperties is reached by reflection because it is not public API. Any
			// non-empty value of the property counts as a match, and the thrown exception skips
			// the assignment.
			Class systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", Class.forName("java.lang.String"));
			String result = (String) get.invoke(null, "service.hdmi.changestate");
			if ((result == null) || (result.length() == 0)) {
				throw new Exception("not sony ericsson");
			}

			this.hdmiType = 1;
		} catch (Exception e7) {
		}
		try {
			Class systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", Class.forName("java.lang.String"));
			String result = (String) get.invoke(null, "sys.HdmiAttached");
			if ((result == null) || (result.length() == 0)) {
				throw new Exception("not motorola");
			}

			this.hdmiType = 2;
		} catch (Exception e6) {
		}
		try {
			// Only the file's existence is checked here; its content is read later by
			// isHdmiOutputActive.
			File f = new File("/sys/class/switch/hdmi/state");
			if (!f.exists()) {
				throw new Exception("");
			}

			this.hdmiType = 5;
		} catch (Exception e5) {
		}
		try {
			// Runs last, so a match here overrides every earlier probe.
			Class systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", Class.forName("java.lang.String"));
			String result = (String) get.invoke(null, "archos.tvOutState");
			if ((result == null) || (result.length() == 0)) {
				throw new Exception("not archos");
			}

			this.hdmiType = 3;
		} catch (Exception e4) {
		}
	}

	/**
	 * The first call builds the instance and probes; later calls return the same object, so
	 * hdmiType never changes after that.
	 */
	public static HdmiDetector getInstance() {
		if (instance == null) {
			instance = new HdmiDetector();
		}

		return instance;
	}

	/**
	 * Reports whether output is currently active. Reflection types call a status method on
	 * outputObject; property and file types compare a live value against the marker each one uses.
	 * Any exception, including unboxing a null result, yields false.
	 */
	private boolean isHdmiOutputActive() {
		try {
			if (this.hdmiType == 0) {
				Method isHdmiEnabled = this.outputClass.getMethod("isHdmiEnabled");
				boolean ret = (Boolean) isHdmiEnabled.invoke(this.outputObject);
				return ret;
			}

			if (this.hdmiType == 6) {
				Method TvoutGetStatus = this.outputClass.getMethod("TvoutGetStatus");
				boolean ret = (Boolean) TvoutGetStatus.invoke(this.outputObject);
				return ret;
			}

			if (this.hdmiType == 4) {
				Method nativeIsHdmiEnabled = this.outputClass.getMethod("nativeIsHdmiEnabled");
				int ret = (Integer) nativeIsHdmiEnabled.invoke(this.outputObject);
				return ret != 0;
			}

			// These four types have no outputObject method to call, so their state is read from
			// properties or files on every call.
			if ((this.hdmiType == 2) || (this.hdmiType == 5) || (this.hdmiType == 1) || (this.hdmiType == 3)) {
				boolean active = false;
				if (this.hdmiType == 2) {
					try {
						Class systemProperties = Class.forName("android.os.SystemProperties");
						Method get = systemProperties.getMethod("get", Class.forName("java.lang.String"));
						String result = (String) get.invoke(null, "sys.HdmiAttached");
						if ((result != null) && (result.trim().equals("1"))) {
							active = true;
						}
					} catch (Exception e) {
					}

					// Type 2 also reads the extdock switch file, so either the property or the
					// file reporting "1" sets active. If the read throws, the reader is closed in
					// the catch.
					FileReader reader = null;
					try {
						reader = new FileReader("/sys/class/switch/extdock/state");
						char[] buff = new char[64];
						int n = reader.read(buff, 0, 64);
						// Only the first character counts, so file content "1\n" gives active,
						// while an empty file (n = -1) or "0" leaves it false.
						if ((n > 0) && (buff[0] == '1')) {
							active = true;
						}
						reader.close();
					} catch (Exception e) {
						if (reader != null) {
							try {
								reader.close();
							} catch (Exception e1) {
							}
						}
					}

				} else if (this.hdmiType == 5) {
					FileReader reader = null;
					try {
						reader = new FileReader("/sys/class/switch/hdmi/state");
						char[] buff = new char[64];
						int n = reader.read(buff, 0, 64);
						if ((n > 0) && (buff[0] == '1')) {
							active = true;
						}
						reader.close();
					} catch (Exception e) {
						if (reader != null) {
							try {
								reader.close();
							} catch (Exception e1) {
							}
						}
					}
				} else if (this.hdmiType == 1) {
					try {
						Class systemProperties = Class.forName("android.os.SystemProperties");
						Method get = systemProperties.getMethod("get", Class.forName("java.lang.String"));
						String result = (String) get.invoke(null, "service.hdmi.changestate");
						if ((result != null) && (result.trim().equals("HDMI_IN_USE"))) {
							active = true;
						}
					} catch (Exception e) {
					}
				} else if (this.hdmiType == 3) {
					try {
						Class systemProperties = Class.forName("android.os.SystemProperties");
						Method get = systemProperties.getMethod("get", Class.forName("java.lang.String"));
						String result = (String) get.invoke(null, "archos.tvOutState");
						if ((result != null) && (result.trim().equals("connected"))) {
							active = true;
						}
					} catch (Exception e) {
					}

				}

				return active;
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Only hdmiType 0 queries anything, so every other type returns false. Only reflection
	 * failures are caught; any other runtime exception reaches the caller.
	 */
	private boolean isHdmiEnabled() {
		if (this.outputObject == null) {
			return false;
		}

		boolean ret = false;
		try {
			if (this.hdmiType == 0) {
				Method isEnabled = this.outputClass.getMethod("isEnabled");
				ret = (Boolean) isEnabled.invoke(this.outputObject);
			}
		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException
				| InvocationTargetException e) {
			ret = false;
		}

		return ret;
	}

	private boolean isTvoutCableConnected() {
		if (this.outputObject == null) {
			return false;
		}

		boolean ret = false;
		try {
			if (this.hdmiType == 0) {
				Method isTvoutCableConnected = this.outputClass.getMethod("isTvoutCableConnected");
				ret = (Boolean) isTvoutCableConnected.invoke(this.outputObject);
			}
		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException
				| InvocationTargetException e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * The property and file types return true unconditionally, so for them isDisplayConnected
	 * depends entirely on isHdmiOutputActive.
	 */
	private boolean isHdmiCableConnected() {
		boolean ret = false;
		try {
			if (this.hdmiType == 0) {
				Method isHdmiCableConnected = this.outputClass.getMethod("isHdmiCableConnected");
				ret = (Boolean) isHdmiCableConnected.invoke(this.outputObject);
			} else if (this.hdmiType == 6) {
				Method TvoutGetCableStatus = this.outputClass.getMethod("TvoutGetCableStatus");
				ret = (Boolean) TvoutGetCableStatus.invoke(this.outputObject);
			} else if (this.hdmiType == 4) {
				Method nativeCheckCableConnection = this.outputClass.getMethod("nativeCheckCableConnection");
				int r = (Integer) nativeCheckCableConnection.invoke(this.outputObject);
				ret = r != 0;
			} else if ((this.hdmiType == 2) || (this.hdmiType == 1) || (this.hdmiType == 5) || (this.hdmiType == 3)) {
				ret = true;
			}

		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException
				| InvocationTargetException e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * True when either pair holds: enabled with TV-out cable (type 0 only) or output active with
	 * HDMI cable. For example, type 5 with file content "1" gives s1 = true and s2 = true, so the
	 * result is true.
	 */
	public final boolean isDisplayConnected() {
		boolean r1 = isHdmiEnabled();
		boolean r2 = isTvoutCableConnected();
		// All four queries run eagerly before combining, so each call does all the reflection and
		// file reads.
		boolean s1 = isHdmiOutputActive();
		boolean s2 = isHdmiCableConnected();

		return ((r1) && (r2)) || ((s1) && (s2));
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
	}
}
