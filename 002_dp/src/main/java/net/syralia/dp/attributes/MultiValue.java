package net.syralia.dp.attributes;

// A class that implements EntitySource and manages attributes as
// multi-value must be based on this interface
public interface MultiValue extends EntitySource {}
