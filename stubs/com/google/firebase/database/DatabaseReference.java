// Stand-in for the Firebase Realtime Database client (not served here): a query-able location in the JSON tree.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null, -1);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(join(this.path, path));
    }
}
