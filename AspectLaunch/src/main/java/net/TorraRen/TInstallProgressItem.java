/*
 * Holds one installation step: its ID, description, current status, and two lists filled in step
 * so that index j of the time list and of the message list describe the same entry.
 */
package net.TorraRen;

import java.util.ArrayList;
import java.util.Date;

public class TInstallProgressItem
{
    int ID = -1;
    String Description = "";
    /**
     * Each step reads "Started" until setStatus is first called.
     */
    String Status = "Started";
    ArrayList arTime = new ArrayList();
    ArrayList arMsg = new ArrayList();


    public TInstallProgressItem(int id, String description)
    {
        ID = id;
        Description = description;
    }

    public String getDescription()
    {
        return Description;
    }

    public void setStatus(String Status)
    {
        this.Status = Status;
        appendToLog(Status);
    }

    public String getStatus()
    {
        return Status;
    }

    public int getID()
    {
        return ID;
    }

    public void appendToLog(String status)
    {
        arTime.add(new Date());
        // Adding to both lists together keeps their indices aligned.
        arMsg.add(status);
    }


    public ArrayList getTimeLog()
    {
        // The list itself is returned, not a copy.
        return arTime;
    }

    public ArrayList getMsgLog()
    {
        return arMsg;
    }
}
