package net.syralia.dp.attributes;

// A class that implements EntitySource and manages attributes as
// single-value must be based on this interface
public interface ReplicatedSingle extends SingleValue, Replicated {}
