/*
 * Loads the document outline on its own thread while holding the codec lock, converting each item
 * to PDFOutlineData. It marks the item that covers the page the main view shows. The list is
 * published with action 205; action 206 is sent when there is no outline, the list is empty or an
 * error occurs. The finally block sets the stop flag and ends codec access on every path,
 * including the early return on forceQuit.
 */
package com.Zalratec;

import com.artifex.mupdf.OutlineItem;
import com.tencent.mtt.external.reader.PDFOutlineData;

import java.util.ArrayList;

class OutlineThread extends Thread{
    final PDFReader reader;

    OutlineThread(PDFReader instance, String name) {
        super(name);
        this.reader = instance;
    }

    @Override
    public void run() {
        int currOutlineIndex = 0;
        if (reader.mCodec != null) {
            reader.mCodec.lock();
            try {
                if (reader.forceQuit.get()) return;
                int currPageIndex = 0;

                if (reader.myMainView != null) {
                    currPageIndex = reader.myMainView.getCurrentPage();
                }

                if (reader.mCodec.hasOutline()) {
                    ArrayList dataList = new ArrayList<PDFOutlineData>();
                    ArrayList<OutlineItem> outlineArrayList = reader.mCodec.getOutline();
                    if (outlineArrayList != null) {
                        for (OutlineItem outlineItem : outlineArrayList) {
                            // Setting mStopGetOutline from outside ends this loop, and the check
                            // after the loop then keeps the partial list unpublished.
                            if (reader.mStopGetOutline.get()) {
                                break;
                            }

                            PDFOutlineData data = new PDFOutlineData(outlineItem.title, outlineItem.page, outlineItem.level);
                            dataList.add(data);

                            //将目录定位在当前页
                            if (outlineItem.page <= currPageIndex) {
                                currOutlineIndex = dataList.indexOf(data);
                            }
                        }

                        //定位在目录
                        if (!reader.mStopGetOutline.get()) {
                            // If no item lies at or before the current page, the index stays 0 and
                            // the first item is marked.
                            PDFOutlineData outline = (PDFOutlineData) dataList.get(currOutlineIndex);
                            outline.setCurrOutline(true);
                            reader.mOutlineData = dataList;
                            if(!reader.mOutlineData.isEmpty()) {
                                reader.myListener.callbackAction(205, reader.mOutlineData, null);
                            } else {
                                reader.myListener.callbackAction(206, null, null);
                            }
                        }
                    }

                } else {
                    reader.myListener.callbackAction(206, null, null);
                }

            } catch(Throwable t) {
                reader.reportException(t);
                t.printStackTrace();

                if (reader.myListener != null) {
                    reader.myListener.callbackAction(206, null, null);
                }
            } finally {
                reader.mStopGetOutline.set(true);
                reader.mCodec.endAccess();
                reader.mCodec.unlock();
            }
            super.run();
        }
    }
}
