// Placeholder for the OM SDK service script, which is not available here; the no-op ad-measurement stand-in in stubs/ does not run it.
