/*
 * Bundles a RecommendedVideo at tag 0, its list of CommentInfo entries at tag 1 and a comment URL
 * at tag 2, all required when read from a JCE stream. The static block builds the decode samples
 * once at class load rather than lazily in readFrom. Every read therefore shares the same
 * RecommendedVideo sample and the same one-element comment list.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FeedsRecommendedVideo extends JceStruct {
    static ArrayList<CommentInfo> defaultComments;
    static RecommendedVideo defaultVideo;
    public String sCommentUrl;
    public ArrayList<CommentInfo> vComment;
    public RecommendedVideo video;

    static {
        defaultVideo = new RecommendedVideo();
        // The sample element tells the reader which element type the list holds.
        defaultComments = new ArrayList<>();
        defaultComments.add(new CommentInfo());
    }

    public FeedsRecommendedVideo() {
        video = null;
        vComment = null;
        sCommentUrl = "";
    }

    public FeedsRecommendedVideo(RecommendedVideo video, ArrayList<CommentInfo> vComment, String sCommentUrl) {
        this.video = null;
        this.vComment = null;
        this.sCommentUrl = "";
        this.video = video;
        this.vComment = vComment;
        this.sCommentUrl = sCommentUrl;
    }

    public void readFrom(JceInputStream inputStream) {
        // Casts are needed because the stream returns the general type of the sample it was given.
        video = (RecommendedVideo)inputStream.read(defaultVideo, 0, true);
        vComment = (ArrayList)inputStream.read(defaultComments, 1, true);
        sCommentUrl = inputStream.readString(2, true);
    }

    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(video, 0);
        outputStream.write(vComment, 1);
        outputStream.write(sCommentUrl, 2);
    }
}
