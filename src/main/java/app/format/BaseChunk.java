/*
 * Base for chunks that carry a version number, defaulting to 1, which subclasses write into their
 * body.
 */
package app.format;

import container.ContainerChunk;
import entry.EntryChunk;

/**
 * 基本功能chunk
 */
public abstract class BaseChunk extends ContainerChunk implements EntryChunk {
    protected int version = 1;

    protected BaseChunk(String type) {
        super(type);
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
