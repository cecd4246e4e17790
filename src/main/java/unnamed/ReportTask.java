package unnamed;

import java.util.Vector;

/**
 * Background thread that uploads usage entries to the report URL and then queues a report job with
 * NetworkManager.
 */
final class ReportTask extends Thread
{

    private ServerSelector selector;

    /**
     * The byte parameter only separates this private constructor from the package one.
     */
    private ReportTask(ServerSelector serverselector, byte unused)
    {
        selector = serverselector;
    }

    public final void run()
    {
        try
        {
            JceCodec jcecodec = new JceCodec();
            jcecodec.setRequestId(1);
            jcecodec.setServerName("report");
            jcecodec.setFuncName("reportSoftUsageInfo");
            jcecodec.put("suikey", ServerSelector.getUsageKey(selector));
            ServerSelector serverselector = selector;
            Vector vector = new Vector();
            new CacheEntry();
            // Each usage entry is looked up by name and numeric id. Null results are left out, so
            // the list may be empty.
            CacheEntry cacheentry = ServerSelector.getUsageEntry("switchQTab", 10003);
            if(cacheentry != null)
            {
                vector.addElement(cacheentry);
            }
            cacheentry = ServerSelector.getUsageEntry("updateQFriends", 10004);
            if(cacheentry != null)
            {
                vector.addElement(cacheentry);
            }
            cacheentry = ServerSelector.getUsageEntry("contact_search", 10008);
            if(cacheentry != null)
            {
                vector.addElement(cacheentry);
            }
            cacheentry = ServerSelector.getUsageEntry("Send_Message", 10011);
            if(cacheentry != null)
            {
                vector.addElement(cacheentry);
            }
            cacheentry = ServerSelector.getUsageEntry("invite_friend", 10018);
            if(cacheentry != null)
            {
                vector.addElement(cacheentry);
            }
            cacheentry = ServerSelector.getUsageEntry("netWork_Reconnect", 10021);
            if(cacheentry != null)
            {
                vector.addElement(cacheentry);
            }
            jcecodec.put("vecsui", vector);
            jcecodec.setEncodeName("UTF-8");
            // The encoded request is encrypted with a fixed key before it is sent over HTTP.
            byte packet[] = jcecodec.encode();
            byte encrypted[] = DataSender.xxteaEncrypt(packet, "REPORT_KEY_PLACEHOLDER".getBytes("UTF-8"));
            HttpRequest httprequest = HttpPool.getInstance().acquire(ServerSelector.getReportUrl(selector));
            // With no connection from the pool the upload is skipped, but the report job below is
            // still queued.
            if(httprequest != null)
            {
                try
                {
                    httprequest.configure(ServerSelector.getUrlType(selector));
                    httprequest.sendData(encrypted);
                    httprequest.getStatusCode();
                }
                finally
                {
                    httprequest.close();
                    // The request goes back to the pool after close, also when a step throws.
                    HttpPool.getInstance().release(httprequest);
                }
            }
            ReqReported reqreported = new ReqReported();
            reqreported.resultCode = 0x200277a8;
            reqreported.reportId = DeviceInfo.getReportId();
            reqreported.reportData = "";
            // Screen height and width are stored in the flags and status fields.
            reqreported.flags = (short)Screens.getInstance().getHeight();
            reqreported.status = (short)Screens.getInstance().getWidth();
            reqreported.reportExtra = "";
            reqreported.reportTag = DeviceInfo.getReportTag();
            NetworkManager.getInstance().sendReport(reqreported);
            RmsStore.saveRdTime(System.currentTimeMillis());
        }
        catch(Exception exception)
        {
            // Any failure ends the thread after printing the trace, with no retry.
            exception.printStackTrace();
        }
    }

    ReportTask(ServerSelector serverselector)
    {
        this(serverselector, (byte)0);
    }
}
