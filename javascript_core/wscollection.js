// Model of a collection for the analysis: array literals and obj[k] resolve to this module.
var store = {};

function WSCollection() {
}

function add(value, key) {
    store.items = value;
}

function get(key) {
    return store.items;
}
