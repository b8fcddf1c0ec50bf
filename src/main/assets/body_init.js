// Injected at the start of an app page body; nothing to add.
