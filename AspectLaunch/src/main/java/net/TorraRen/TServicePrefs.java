/*
 * Holds per-service launch preferences (an enabled flag, three role flags and a memory limit) read
 * from Name=value lines and written back in the same form by toString. The constructor drops
 * carriage returns, splits on newlines and looks up each key, while the constructor, setter and
 * getter keep MaxMem at or above MinimumMaxMem.
 */
package net.TorraRen;

public class TServicePrefs {
	boolean Enabled = true,IsSupport=false,IsDevelopment=false,IsServer=false;
	int MaxMem=0;	
	static int MinimumMaxMem = 190;
	public TServicePrefs(String s) {
		String[] sa = utils.getSubStringArray(utils.removeChar(s, '\r'), '\n',false);
		if (sa != null) {
			String sv = utils.getParamValue(sa, "Enabled");
			// Enabled stays true unless the value is "false" ignoring case, whereas the other
			// flags stay false unless the value is "true".
			if (sv.equalsIgnoreCase("false")) Enabled = false;			
			sv = utils.getParamValue(sa, "IsSupport");
			IsSupport = sv.equalsIgnoreCase("true");
			sv = utils.getParamValue(sa, "IsDevelopment");
			IsDevelopment = sv.equalsIgnoreCase("true");
			sv = utils.getParamValue(sa, "IsServer");
			IsServer = sv.equalsIgnoreCase("true");
			// An unparsable MaxMem leaves 0, which the next clamp raises to the minimum, so "abc"
			// gives 190.
			try {
				sv = utils.getParamValue(sa, "MaxMem");
				MaxMem = Integer.parseInt(sv);
			}catch(Exception e) {
			}			
			MaxMem = Math.max(MinimumMaxMem, MaxMem);		
		}
	}	
	public void setEnabled(boolean e) {
		Enabled = e;
	}
	public boolean getEnabled() {
		return(Enabled);
	}
	public void setIsSupport(boolean e) {
		IsSupport = e;
	}
	public boolean getIsSupport() {
		return(IsSupport);
	}
	public void setIsDevelopment(boolean e) {
		IsDevelopment = e;
	}
	public boolean getIsDevelopment() {
		return(IsDevelopment);
	}
	public void setIsServer(boolean e) {
		IsServer = e;
	}
	public boolean getIsServer() {
		return(IsServer);
	}	
	public int getMaxMem() {
		if (MaxMem >= MinimumMaxMem) return(MaxMem);
		return MinimumMaxMem;
	}
	public void setMaxMem(int maxmem) {
		MaxMem = maxmem;
		// For example, setMaxMem(100) stores 190.
		if (MaxMem < MinimumMaxMem) MaxMem = MinimumMaxMem;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Lines end in CRLF; the constructor strips '\r', so this output can be parsed back.
		sb.append("Enabled="+Boolean.toString(Enabled)+"\r\n");
		sb.append("IsSupport="+Boolean.toString(IsSupport)+"\r\n");
		sb.append("IsDevelopment="+Boolean.toString(IsDevelopment)+"\r\n");
		sb.append("IsServer="+Boolean.toString(IsServer)+"\r\n");
		sb.append("MaxMem="+Integer.toString(MaxMem)+"\r\n");
		return sb.toString();
	}	
}
