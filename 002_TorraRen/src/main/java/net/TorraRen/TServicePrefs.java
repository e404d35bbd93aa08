package net.TorraRen;

public class TServicePrefs
{
  boolean Enabled = true;
  boolean IsSupport = false;
  boolean IsDevelopment = false;
  boolean IsServer = false;

  /**
   * Carriage returns are stripped so CRLF and LF text both split on '\n'. Enabled stays true
   * unless the value is exactly "false" (any case); the other flags become true only on "true". If
   * splitting yields null, all defaults stand.
   */
  public TServicePrefs(String Value)
  {
    Value = utils.removeChar(Value, '\r');
    String sa[] = utils.getSubStringArray(Value, '\n', false);
    if(sa!=null)
    {
      if(utils.getParamValue(sa, "Enabled").equalsIgnoreCase("false")) Enabled = false;
      IsSupport = utils.getParamValue(sa, "IsSupport").equalsIgnoreCase("true");
      IsDevelopment = utils.getParamValue(sa, "IsDevelopment").equalsIgnoreCase("true");
      IsServer = utils.getParamValue(sa, "IsServer").equalsIgnoreCase("true");
    }

  }

  public void setEnabled(boolean value)
  {
      Enabled=value;
  }

  public boolean getEnabled()
  {
      return Enabled;
  }

  public void setIsSupport(boolean value)
  {
      IsSupport=value;
  }

  public boolean getIsSupport()
  {
      return IsSupport;
  }

  public void setIsDevelopment(boolean value)
  {
      IsDevelopment=value;
  }

  public boolean getIsDevelopment()
  {
      return IsDevelopment;
  }

  public void setIsServer(boolean value)
  {
      IsServer=value;
  }

  public boolean getIsServer()
  {
      return IsServer;
  }


  /**
   * Writes the same key names the constructor reads, one per CRLF line.
   */
  public String toString()
  {
        StringBuilder res = new StringBuilder();

        res.append("Enabled=" + Boolean.toString(Enabled)+"\r\n");
        res.append("IsSupport=" + Boolean.toString(IsSupport)+"\r\n");
        res.append("IsDevelopment="+Boolean.toString(IsDevelopment)+"\r\n");
        res.append("IsServer="+Boolean.toString(IsServer)+"\r\n");

        return res.toString();
  }
}
