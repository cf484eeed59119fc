package com.lannolia.kinkabtan.fragment;

// Moved out of StoreLocationFragment: MainActivity implements it while StoreLocationFragment
// implements MainActivity's interfaces, a cycle that javac refuses.
public interface Filterable {
    public void setFilter(String query);
}
