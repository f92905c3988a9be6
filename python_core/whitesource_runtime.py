"""Runtime library for the Python analysis. python/parser.py lowers list, tuple, set and dict
displays and comprehensions to WSCollection(...) calls, subscript reads, iteration and unpacking
to __getitem__ calls, and subscript writes to __setitem__ calls."""


class WSCollection:
    def __init__(self, *args, **kwargs):
        # The analysis binds *args to a WSCollection of its own; its items are the elements.
        self.items = args.items

    def __getitem__(self, key):
        return self.items

    def __setitem__(self, key, value):
        self.items = value
