// Test-only: the language server stand-in with the local user paid for (checkStatus answers OK),
// so that tests reach the chat behind the sign-in check. Never used outside the tests.
'use strict';
const fs = require('fs');
const path = require('path');
const Module = require('module');

const file = path.resolve(__dirname, '../../../../../stubs/language-server/language-server.js');
const source = fs.readFileSync(file, 'utf8').replace("status: 'NotAuthorized'", "status: 'OK'");
const stand = new Module(file, module);
stand.filename = file;
stand.paths = Module._nodeModulePaths(path.dirname(file));
stand._compile(source, file);
