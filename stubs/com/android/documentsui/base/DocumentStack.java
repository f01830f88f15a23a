package com.android.documentsui.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for the system file picker's (DocumentsUI) navigation stack: a root and the documents
 * from it down to the folder to open, which the file manager sends in the picker's launch intent.
 */
public class DocumentStack implements Parcelable {
    private final RootInfo root;
    private final List<DocumentInfo> documents;

    public DocumentStack(RootInfo root, DocumentInfo... docs) {
        this(root, Arrays.asList(docs));
    }

    public DocumentStack(RootInfo root, List<DocumentInfo> docs) {
        this.root = root;
        this.documents = new ArrayList<>(docs);
    }

    protected DocumentStack(Parcel in) {
        root = in.readParcelable(RootInfo.class.getClassLoader());
        documents = in.createTypedArrayList(DocumentInfo.CREATOR);
    }

    public RootInfo getRoot() {
        return root;
    }

    public List<DocumentInfo> getDocuments() {
        return documents;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(root, flags);
        dest.writeTypedList(documents);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DocumentStack> CREATOR = new Creator<DocumentStack>() {
        @Override
        public DocumentStack createFromParcel(Parcel in) {
            return new DocumentStack(in);
        }

        @Override
        public DocumentStack[] newArray(int size) {
            return new DocumentStack[size];
        }
    };
}
